/*
 * Describes one replacement choice, mapped from JSON by Gson and sent through Parcels. Its
 * selected flag is mutable so a selection can be changed in place. Because this is a data class,
 * that flag also takes part in equals and hashCode.
 */
package com.norlaria.nanamarket.store.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReplacementOption(
    @SerializedName("is_default")
    var selected: Boolean,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("title")
    val title: String?,
    @SerializedName("description")
    val description: String?
): Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Booleans go out as bytes 1 or 0, and the parcel constructor treats any nonzero byte as true.
     * The write order here must match the order that constructor reads in.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeByte(if (isActive) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReplacementOption> {
        override fun createFromParcel(parcel: Parcel): ReplacementOption {
            return ReplacementOption(parcel)
        }

        override fun newArray(size: Int): Array<ReplacementOption?> {
            return arrayOfNulls(size)
        }
    }


}
