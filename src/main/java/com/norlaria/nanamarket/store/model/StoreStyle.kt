/*
 * Gson model for a store's display style. Gson fills the fields from the snake_case JSON keys, and
 * each initializer stays as the default when a key is absent. Most layout flags are integers that
 * default to 0. The nested StoreIcon holds one entry of the icons list.
 */
package com.norlaria.nanamarket.store.model

import com.norlaria.nanamarket.AppController
import com.google.gson.annotations.SerializedName
import w9.Counter as CloseReplacementsEvent

class StoreStyle {

        @SerializedName("background_image")
        var backgroundImage: String? = null

        @SerializedName("center_details")
        var centerDetails: Int = 0

        @SerializedName("color_scheme")
        var colorSchema: CloseReplacementsEvent = AppController.secondaryCounter

        @SerializedName("hide_details")
        var hideDetails:  Int = 0

        /**
         * Starts at -1 rather than 0, so an absent key can be told apart from an explicit 0.
         */
        @SerializedName("hide_logo")
        var hideLogo:  Int = -1

        @SerializedName("hide_store_name")
        var hideStoreName:  Int = 0

        /**
         * Stays null, not empty, when the JSON omits "icons".
         */
        @SerializedName("icons")
        var icons: java.util.ArrayList<StoreIcon>? = null

        @SerializedName("is_dark_theme")
        var isDarkTheme:  Int = 0

        @SerializedName("long_cell")
        var longCell:  Int = 0

        @SerializedName("large_background_image")
        var largeBackgroundImage: String? = null

        @SerializedName("large_size")
        var largeSize:  Int = 0

        @SerializedName("small_size_style")
        var smallSizeStyle:  Int = 0

        @SerializedName("text_under_image")
        var textUnderImage:  Int = 0

    /**
     * Reports only six of the fields; colour scheme, sizes, cell and text flags are omitted.
     */
    override fun toString(): String {
        return "StoreStyle{" +
                ",background_image = '" + backgroundImage + '\''.toString() +
                ",center_details = '" + centerDetails + '\''.toString() +
                ",hide_details = '" + hideDetails + '\''.toString() +
                ",hide_logo = '" + hideLogo + '\''.toString() +
                ",icons = '" + icons + '\''.toString() +
                ",is_dark_theme = '" + isDarkTheme + '\''.toString() +
                "}"
    }

    /**
     * Gson model for one element of the icons array, holding only its image URL.
     */
    class StoreIcon {
        @SerializedName("icon_url")
        var iconUrl: String? = null

    }


}
