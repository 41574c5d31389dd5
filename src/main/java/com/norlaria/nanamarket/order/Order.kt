/*
 * Writes the whole order into the parcel as one Gson JSON string and reads it back the same way.
 * Every SerializedName field therefore crosses the parcel under its JSON key rather than through
 * per-field Parcel writes. Sender and receiver must agree on those keys.
 */
package com.norlaria.nanamarket.order

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.store.model.ReplacementOptionConfig

/** An order being edited, handed to the product screens so they change its items (those of its cart list, listId). */
class Order() : Parcelable {
    @SerializedName("order_id") var orderId: String? = null
    @SerializedName("order_group_id") var orderGroupId: Long = 0
    @SerializedName("list_id") var listId: String? = null
    @SerializedName("store_id") var storeId: String? = null
    @SerializedName("latitude") var latitude: Double = 0.0
    @SerializedName("longitude") var longitude: Double = 0.0
    @SerializedName("mixpanel_store_name") var mixpanelStoreName: String? = null
    @SerializedName("currency") var currency: String? = null
    /**
     * An integer flag read from JSON; 0 when the key is absent.
     */
    @SerializedName("activate_replacement_in_shopping") var activateReplacementInShopping: Int = 0
    /**
     * Nested config parcels inside the same JSON, so its type must be Gson-serializable.
     */
    @SerializedName("replacements_options_config") var replacementsOptionsConfig: ReplacementOptionConfig? = null

    // The whole order travels as its JSON.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    /**
     * The parcel holds only a string, so no special objects such as file descriptors are declared.
     */
    override fun describeContents() = 0

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<Order> {
        /**
         * Reads the single string written by writeToParcel and lets Gson rebuild every field.
         */
        override fun createFromParcel(source: Parcel): Order = Gson().fromJson(source.readString(), Order::class.java)

        override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
    }
}
