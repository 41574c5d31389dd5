/*
 * Declares three cart states, kept from shrinking so their lowercase names survive.
 */
package com.norlaria.nanamarket.checkout.model

import androidx.annotation.Keep

@Keep
enum class CartStatus {
    order, cart, pending
}
