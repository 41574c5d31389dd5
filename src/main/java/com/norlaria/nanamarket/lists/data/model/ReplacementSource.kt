/*
 * Lists where a product's replacement was chosen; each constant stores the same string in type and
 * in its @SerializedName, so Gson's JSON form and toString agree.
 */
package com.norlaria.nanamarket.lists.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ReplacementSource(var type: String = "") {

    @SerializedName("Manually-Checkout")
    MANUALLY_CHECKOUT("Manually-Checkout"),

    @SerializedName("PAS-Pop up")
    PAS_POP_UP("PAS-Pop up"),

    @SerializedName("Normal-Popup")
    NORMAL_POPUP("Normal-Popup"),

    @SerializedName("manually-Product Details")
    MANUALLY_PRODUCT_DETAILS("manually-Product Details"),

    @SerializedName("default")
    DEFAULT("default");

    override fun toString(): String = type

    companion object {
        // Falls back to DEFAULT when no entry has the given type
        fun findByType(type: String): ReplacementSource {
            // Matching is exact and case-sensitive: "Normal-Popup" gives NORMAL_POPUP, while
            // "normal-popup" gives DEFAULT.
            return values().firstOrNull() { it.type == type } ?: DEFAULT
        }
    }
}
