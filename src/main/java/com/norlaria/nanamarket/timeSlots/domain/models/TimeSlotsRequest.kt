/*
 * Bundles the store, coordinates, cart items and list id for getNextTimeSlots; orderId defaults to
 * null when a caller omits it.
 */
package com.norlaria.nanamarket.timeSlots.domain.models

import cart.CartItem

data class TimeSlotsRequest (
    var storeId: String,
    var longitude: Double,
    var latitude: Double,
    var listItems : List<CartItem>,
    var orderId : String? = null,
    var listId : Long
)
