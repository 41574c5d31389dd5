package com.norlaria.nanamarket.order

/** The order the user is changing or paying: the order as loaded. */
typealias EditOrder = Orders
