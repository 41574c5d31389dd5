package com.norlaria.nanamarket.order

/** The order the user is changing or paying, kept on the device. */
class EditOrder {
    var orderId: String? = null
    var paymentLink: String? = null
}
