/*
 * Holds a store's headline figures as nullable strings: description, delivery charge, delivery
 * time and discount value. Gson fills them from JSON, and the class is sent through Parcels using
 * a separate Creator class.
 */
package com.norlaria.nanamarket.store.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StoreKpi(

    @SerializedName("description")
    var description: String? = null,

    @SerializedName("delivery_charge")
    var deliveryCharge: String? = null,

    @SerializedName("delivery_time")
    var deliveryTime: String? = null,

    @SerializedName("discount_value")
    var discountValue: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(description)
        out.writeString(deliveryCharge)
        out.writeString(deliveryTime)
        out.writeString(discountValue)
    }

    /**
     * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks up by
     * that name.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoreKpi> = Creator()
    }

    class Creator : Parcelable.Creator<StoreKpi> {
        /**
         * Reads the four strings positionally, in the order writeToParcel writes them, so
         * reordering either side swaps fields.
         */
        override fun createFromParcel(parcel: Parcel): StoreKpi {
            return StoreKpi(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<StoreKpi?> {
            return arrayOfNulls(size)
        }
    }
}
