package com.norlaria.nanamarket.dynamicdeeplink.view

/** Holds the deep link that started the app until a screen handles it. */
class DeepLinkManager private constructor() {
    var deepLinkUrl: String? = null

    companion object {
        @JvmField
        val instance = DeepLinkManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
