package com.norlaria.nanamarket.order

/** An order placed from the checkout, kept on the device by its id. */
class PlacedOrder {
    var orderId: String? = null
}
