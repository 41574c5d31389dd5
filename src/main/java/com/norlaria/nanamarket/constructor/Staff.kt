/*
 * Describes a staff member that Gson deserializes from keys such as full_name, role, mobile and
 * value_id, and passes around as a Parcelable. writeToParcel writes the seven strings in
 * constructor order, and the Parcel constructor reads them back in that order, asserting each one
 * is non-null with !!. Because Staff is a data class, equals, hashCode and copy cover all seven
 * properties.
 */
package com.norlaria.nanamarket.constructor

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Staff(
        @SerializedName("full_name") var staff_name : String = "",
        @SerializedName("name") var staff_id : String = "",
        @SerializedName("role") var staff_postion: String  = "",
        @SerializedName("image") var staff_Image : String = "",
        @SerializedName("mobile") var staff_Mobile : String  = "",
        @SerializedName("value_id") var staff_VaueId: String  = "",
        @SerializedName("type") var staff_type: String = "") : Parcelable {

    /**
     * The argument order must match the order of the writes in writeToParcel; a null string in the
     * Parcel throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(staff_name)
        parcel.writeString(staff_id)
        parcel.writeString(staff_postion)
        parcel.writeString(staff_Image)
        parcel.writeString(staff_Mobile)
        parcel.writeString(staff_VaueId)
        parcel.writeString(staff_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Kept private. Other code reaches it only through the CREATOR field below.
     */
    private class StaffCreator : Parcelable.Creator<Staff> {
        override fun createFromParcel(parcel: Parcel): Staff {
            return Staff(parcel)
        }

        override fun newArray(size: Int): Array<Staff?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Staff> =StaffCreator()
    }
}
