/*
 * Describes one priced line of an order, filled by Gson from JSON and passed between Android
 * components as a Parcelable. Gson writes the fields directly through their serialized names, so
 * the private setters do not stop deserialization. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them (order, url, label, value, note), or every later
 * field is read from the wrong slot.
 */
package com.norlaria.nanamarket.checkout.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import fees.FeeStyle

class FeesResponse {
    class OrderPricingDetails() : Parcelable {
        @SerializedName("style")
        var style: FeeStyle? = null
            private set

        @SerializedName("order")
        private var order: Int = 0

        @SerializedName("Url")
        var url: String? = null
            private set

        @SerializedName("label")
        var label: String? = null
            private set

        @SerializedName("value")
        var value: String? = ""
            private set

        @SerializedName("note")
        var note: String? = null
            private set

        override fun toString(): String {
            return "OrderPricingDetails{" +
                    "style=" + style +
                    ", order=" + order +
                    ", url='" + url + '\''.toString() +
                    ", label='" + label + '\''.toString() +
                    ", value=" + value +
                    ", note='" + note + '\''.toString() +
                    '}'.toString()
        }

        /**
         * Mirrors writeToParcel step for step; adding a field means adding it at the same position
         * in both.
         */
        constructor(`in`: Parcel) : this() {
            order = `in`.readInt()
            url = `in`.readString()
            label = `in`.readString()
            value = `in`.readString()
            note = `in`.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(order)
            dest.writeString(url)
            dest.writeString(label)
            dest.writeString(value)
            dest.writeString(note)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OrderPricingDetails> = object : Parcelable.Creator<OrderPricingDetails> {
                override fun createFromParcel(`in`: Parcel): OrderPricingDetails {
                    return OrderPricingDetails(`in`)
                }

                override fun newArray(size: Int): Array<OrderPricingDetails?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
