/*
 * Carries a price policy's note, title and content, filled by Gson from JSON and passed between
 * Android components as a Parcelable. The parcel constructor and writeToParcel must move the three
 * strings in the same order (note, title, content), or values would land in the wrong properties.
 */
package com.norlaria.nanamarket.store.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PricePolicy() : Parcelable {

    @SerializedName("note")
    var note: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null

    /**
     * Called by CREATOR to rebuild an instance from a parcel; null strings written by
     * writeToParcel come back as null.
     */
    constructor(parcel: Parcel) : this() {
        note = parcel.readString()
        title = parcel.readString()
        content = parcel.readString()
    }

    override fun toString(): String{
        val s = StringBuilder()
        s.append("PricePolicy{")
        s.append("note = '")
        s.append("$note',")
        s.append("title = '")
        s.append("$title',")
        s.append("content = '")
        s.append("$content'")
        s.append("}")
        return s.toString()
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        parcel.writeString(note)
        parcel.writeString(title)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PricePolicy> {
        override fun createFromParcel(parcel: Parcel): PricePolicy {
            return PricePolicy(parcel)
        }

        override fun newArray(size: Int): Array<PricePolicy?> {
            return arrayOfNulls(size)
        }
    }
}
