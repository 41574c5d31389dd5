/*
 * Carries a latitude/longitude pair plus an accuracy so it can be passed between Android
 * components as a Parcelable. writeToParcel writes the three values, and CREATOR reads them back
 * in the same order, so the two must change together.
 */
package com.norlaria.nanamarket.nanalocation

import android.os.Parcel
import android.os.Parcelable

data class NanaLocation(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float = 0f
) : Parcelable {

    companion object {
        @JvmField
        @Suppress("UNUSED")
        val CREATOR: Parcelable.Creator<NanaLocation> = object : Parcelable.Creator<NanaLocation> {
            // Kotlin evaluates arguments left to right, so the reads match the write order:
            // latitude, longitude, then accuracy.
            override fun createFromParcel(parcelIn: Parcel): NanaLocation =
                NanaLocation(parcelIn.readDouble(), parcelIn.readDouble(), parcelIn.readFloat())

            override fun newArray(size: Int): Array<NanaLocation?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NanaLocation) return false

        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (accuracy != other.accuracy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + accuracy.hashCode()
        return result
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(latitude)
        out.writeDouble(longitude)
        out.writeFloat(accuracy)
    }
}
