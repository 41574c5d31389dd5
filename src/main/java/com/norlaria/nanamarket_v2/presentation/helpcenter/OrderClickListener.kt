package com.norlaria.nanamarket_v2.presentation.helpcenter

import com.norlaria.nanamarket_v2.enities.Order

/** Told which of the help center's orders was tapped. */
interface OrderClickListener {
    fun onOrderClick(order: Order)
}
