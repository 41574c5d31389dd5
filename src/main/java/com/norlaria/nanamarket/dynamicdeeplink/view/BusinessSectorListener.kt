package com.norlaria.nanamarket.dynamicdeeplink.view

/** A screen that shows business sectors itself, told the sector a link selects. */
interface BusinessSectorListener {
    fun onSectorSelected(sectorId: String)
}
