package com.norlaria.nanamarket.order

/** The screen showing an order, told when the order was cancelled from its sheets. */
interface OnOrderCancelledListener {
    fun onOrderCancelled(orderId: String)
}
