/*
 * Groups three predefined replacement options, an optional custom one and two boolean flags,
 * parsed by Gson and sent through Parcels. getSelectedOption and setAllOptionUnSelected both work
 * on the selected flag of the nested ReplacementOption objects in place.
 */
package com.norlaria.nanamarket.store.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReplacementOptionConfig(
    @SerializedName("Find best match")
    val findBestMatch: ReplacementOption?,
    @SerializedName("Do not Replace")
    val doNotReplace: ReplacementOption?,
    @SerializedName("Pick Replacement")
    val pickReplacement: ReplacementOption?,
    var customReplacement: ReplacementOption?,
    var optionsViewed: Boolean = false,
    var productSelected: Boolean = false
) : Parcelable {

    // Falls back to the custom replacement when none of the predefined options is selected
    fun getSelectedOption(): ReplacementOption? {
        // Checks the options in a fixed order. For example, if both doNotReplace and
        // pickReplacement are selected, doNotReplace is returned. customReplacement is returned
        // even when its own flag is false, and it may be null.
        return if (findBestMatch != null && findBestMatch.selected)
            findBestMatch
        else if (doNotReplace != null && doNotReplace.selected)
            doNotReplace
        else if (pickReplacement != null && pickReplacement.selected)
            pickReplacement
        else customReplacement
    }

    /**
     * Null options are skipped. Afterwards getSelectedOption falls through to customReplacement.
     */
    fun setAllOptionUnSelected() {
        doNotReplace?.selected = false
        findBestMatch?.selected = false
        pickReplacement?.selected = false
        customReplacement?.selected = false
    }

    /**
     * Reads in exactly the order writeToParcel writes; an option written as null reads back as
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<ReplacementOption>(ReplacementOption::class.java.classLoader),
        parcel.readParcelable<ReplacementOption>(ReplacementOption::class.java.classLoader),
        parcel.readParcelable<ReplacementOption>(ReplacementOption::class.java.classLoader),
        parcel.readParcelable<ReplacementOption>(ReplacementOption::class.java.classLoader),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(findBestMatch, flags)
        parcel.writeParcelable(doNotReplace, flags)
        parcel.writeParcelable(pickReplacement, flags)
        parcel.writeParcelable(customReplacement, flags)
        parcel.writeByte(if (optionsViewed) 1 else 0)
        parcel.writeByte(if (productSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * True whenever doNotReplace exists and is selected, even if getSelectedOption would return
     * findBestMatch.
     */
    fun isDontReplace(): Boolean {
        return (doNotReplace != null && doNotReplace?.selected == true)
    }

    companion object CREATOR : Parcelable.Creator<ReplacementOptionConfig> {
        override fun createFromParcel(parcel: Parcel): ReplacementOptionConfig {
            return ReplacementOptionConfig(parcel)
        }

        override fun newArray(size: Int): Array<ReplacementOptionConfig?> {
            return arrayOfNulls(size)
        }
    }

}
