/*
 * A Gson-mapped record of one level entry, holding a level_map id, a level string and a time, that
 * can also be parcelled. writeToParcel and the parcel constructor handle the three fields in the
 * same int, string, long order.
 */
package com.norlaria.nanamarket.order.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LevelProgress(@SerializedName("level_map") val levelMap: Int,
                         @SerializedName("level") val level: String,
                         @SerializedName("time") val time: Long) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        java.lang.String.valueOf(parcel.readString()),
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(levelMap)
        parcel.writeString(level)
        parcel.writeLong(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static creator that Android's Parcelable lookup
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<LevelProgress> {

        override fun createFromParcel(parcel: Parcel): LevelProgress {
            return LevelProgress(parcel)
        }

        override fun newArray(size: Int): Array<LevelProgress?> {
            return arrayOfNulls(size)
        }
    }

}
