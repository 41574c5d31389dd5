/*
 * Groups a store's address, its items keyed by string and any pending order id, in a shape that
 * both Firebase and Gson can map.
 */
package com.norlaria.nanamarket.lists.model

import androidx.annotation.Keep
import com.google.firebase.database.IgnoreExtraProperties
import com.google.gson.annotations.SerializedName

@Keep
@IgnoreExtraProperties
class StoreObjectData {
    var address : AddressObject? = null
    var items : HashMap<String, ItemObject>? = null
    @SerializedName("pending_order_id")
    var pendingOrderId : String? = null
    constructor(
        address: AddressObject,
        items: HashMap<String, ItemObject>,
        pendingOrderId: String?
    ) {
        this.address = address
        this.items = items
        this.pendingOrderId = pendingOrderId
    }

    constructor()
}
