/*
 * Holds a level_map number, a level string and a time value read from an org.json object, and
 * parcels them between Android components. parseLevelMap puts a default in each field whose key is
 * missing or null (0, the empty string, 0). writeToParcel unwraps levelMap and time with !!, so
 * both must be set before the object is parcelled or it throws.
 */
package com.norlaria.nanamarket.constructor

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONException
import org.json.JSONObject

class LevelMap() : Parcelable {


    var levelMap: Int? = null
    var level: String? = null
    var time: Long? = null


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(levelMap!!)
        dest.writeString(level)
        dest.writeLong(time!!)

    }

    override fun describeContents(): Int {
        return 0
    }
    /**
     * Reads the values in the same order writeToParcel wrote them: the int, then the string, then
     * the long.
     */
    private constructor(parcel: Parcel) : this() {
        levelMap = parcel.readInt()
        level = parcel.readString()
        time = parcel.readLong()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LevelMap> = object : Parcelable.Creator<LevelMap> {
            override fun createFromParcel(`in`: Parcel): LevelMap {
                return LevelMap(`in`)
            }

            override fun newArray(size: Int): Array<LevelMap?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun parseLevelMap(jsonitem: JSONObject): LevelMap {
            val levelMap = LevelMap()
            try {

                if (!jsonitem.isNull("level_map") && jsonitem.has("level_map") ) {
                    levelMap.levelMap = jsonitem.getInt("level_map")
                } else {
                    levelMap.levelMap = 0
                }
                if (!jsonitem.isNull("level") && jsonitem.has("level") ) {
                    levelMap.level = jsonitem.getString("level")
                } else {
                    levelMap.level = ""
                }
                if (!jsonitem.isNull("time") && jsonitem.has("time") ) {
                    levelMap.time = jsonitem.getLong("time")
                } else {
                    levelMap.time = 0
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return levelMap
        }
    }
}
