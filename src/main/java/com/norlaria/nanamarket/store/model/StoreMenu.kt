/*
 * Holds one menu entry's title and image as parsed by Gson from JSON.
 */
package com.norlaria.nanamarket.store.model

import com.google.gson.annotations.SerializedName

data class StoreMenu(

    @SerializedName("menu_title")
    var menu_title: String? = null,

    @SerializedName("menu_image")
    var menu_image: String? = null,
)
