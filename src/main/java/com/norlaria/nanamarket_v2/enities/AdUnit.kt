package com.norlaria.nanamarket_v2.enities

/** An ad placement of a store (its banners). */
class AdUnit
