/*
 * Declares fetching cart items for a list, store and optional order.
 */
package com.norlaria.nanamarket.timeSlots.data.source

import cart.CartItem

interface ITimeSlotsLocalDataSource {
    fun getAllListItems(listId: Long, storeId: String, orderId: String?): List<CartItem>
}
