package com.norlaria.nanamarket_v2.enities

/**
 * Base of the items the server returns.
 */
open class BaseItem
