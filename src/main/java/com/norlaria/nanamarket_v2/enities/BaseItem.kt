package com.norlaria.nanamarket_v2.enities

/**
 * Base of the items the server returns.
 */
open class BaseItem {
    companion object {
        /** Item types of the mixed lists. */
        const val PRODUCT = 1
    }
}
