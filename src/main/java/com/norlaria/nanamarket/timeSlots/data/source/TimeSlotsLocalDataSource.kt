/*
 * Fetches cart items through OrderUtils, using the order's own list and store instead of the
 * passed ones when an order id is given.
 */
package com.norlaria.nanamarket.timeSlots.data.source

import javax.inject.Inject

import orders.OrderUtils

import cart.CartItem

class TimeSlotsLocalDataSource @Inject constructor() : ITimeSlotsLocalDataSource {

    override fun getAllListItems(listId: Long, storeId: String, orderId: String?): List<CartItem> {
        var listIdNew = listId
        var storeIdNew = storeId
        // An existing order supplies its own list and store
        if (!orderId.isNullOrEmpty()) {
            val order = OrderUtils.getOrder(orderId)
            // The order's own id takes the place of listId, so a caller's listId is ignored
            // whenever orderId is set.
            listIdNew = order.id
            storeIdNew = order.storeId
        }
        return OrderUtils.getAllListItems(listIdNew, storeIdNew)
    }
}
