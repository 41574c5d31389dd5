/*
 * Holds an optional coupon code that Gson maps from the JSON key "code" and that Android passes
 * between components as a Parcelable.
 */
package com.norlaria.nanamarket.order.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderCouponObject(
    @SerializedName("code")
    val couponCode: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderCouponObject> {
            override fun createFromParcel(parcel: Parcel): OrderCouponObject {
                // Reads back the one string that writeToParcel wrote, so a null code comes back as
                // null.
                return OrderCouponObject(parcel.readString())
            }

            override fun newArray(size: Int): Array<OrderCouponObject?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(couponCode)
    }
}
