package com.norlaria.nanamarket.order

import android.os.Parcel
import android.os.Parcelable

/** An order the user is editing: its id and the cart list that holds its items. */
class Order(var orderId: String? = null, var listId: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(orderId)
        out.writeString(listId)
    }

    companion object CREATOR : Parcelable.Creator<Order> {
        override fun createFromParcel(parcel: Parcel) = Order(parcel.readString(), parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<Order?>(size)
    }
}
