/*
 * Gson model for the store's product menus, read from the "menu_of_products" key.
 */
package com.norlaria.nanamarket.store.model

import com.google.gson.annotations.SerializedName

data class StoreMenuResult (
    @SerializedName("menu_of_products")
    val menus: List<StoreMenu>? = null
)
