/*
 * Describes one product entry that Gson reads from or writes to JSON, with each field tied to a
 * snake_case key by @SerializedName. @Keep stops code shrinking from removing or renaming the
 * class and its members, which the reflection-based mapping relies on. The class has an implicit
 * no-argument constructor, so fields absent from the JSON keep their initial values, such as zero
 * quantities and DEFAULT for the replacement source.
 */
package com.norlaria.nanamarket.lists.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import adapter.CustomProductAdapter

@Keep
class ProductsItem {

    @SerializedName("note")
    var note: String? = null

    @SerializedName("auto_add_quantity")
    var auto_add_quantity : Float = 0.0F

    @SerializedName("quantity")
    var quantity: Float = 0.0F

    @SerializedName("replacement")
    var replacement: String? = null

    @SerializedName("replacement_product_id")
    var replacementProductId: String? = null

    @SerializedName("statistics")
    var statistics: CustomProductAdapter? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("promotion_id")
    var promotionId: String? = null

    @SerializedName("server_pro_id")
    var serverProId: String? = null

    /**
     * Typed as Number rather than Float, so readers must convert it before doing arithmetic; only
     * its default is a Float.
     */
    @SerializedName("replacement_product_quantity")
    var replacementProductQuantity : Number = 0.0F

    @SerializedName("itemunit_id")
    var itemunit_id: String? = null

    @SerializedName("product_replacement_ids")
    var productReplacementIds: List<String>? = null

    @SerializedName("replacement_source")
    var replacementSource: ReplacementSource = ReplacementSource.DEFAULT

    @SerializedName("availability_expectation")
    var availabilityExpectation: Int? = null

    @SerializedName("notes")
    var notes: String? = null

    /**
     * Prints only a subset of the fields, each wrapped in single quotes, and shows null values as
     * null.
     */
    override fun toString(): String {
        return "ProductsItem{" +
                "note = '" + note + '\'' +
                ",quantity = '" + quantity + '\'' +
                ",replacement_product_id = '" + replacementProductId + '\'' +
                ",statistics  = '" + statistics + '\'' +
                ",promotion_id = '" + promotionId + '\'' +
                ",server_pro_id = '" + serverProId + '\'' +
                ",replacement = '" + replacement + '\'' +
                ",replacement_product_quantity = '" + replacementProductQuantity + '\'' +
                ",statistics = '" + statistics + '\'' +
                "}"
    }
}
