package com.norlaria.nanamarket.dynamicdeeplink.view

/** A screen that opens the links it is handed. */
interface DeepLinkListener {
    fun handleUrl(url: String)
}
