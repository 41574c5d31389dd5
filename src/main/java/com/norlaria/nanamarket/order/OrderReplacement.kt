/*
 * Holds mutable start and end times, an attempt count, and expired and done flags for an order.
 */
package com.norlaria.nanamarket.order

import androidx.annotation.Keep

@Keep
class OrderReplacement {
    var start_time: Long = 0
    var end_time: Long = 0
    var expired: Boolean = false
    var try_number: Int = 0
    var done: Boolean = false
}
