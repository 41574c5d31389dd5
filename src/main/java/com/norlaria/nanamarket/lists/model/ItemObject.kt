/*
 * Stores one list item in a form that Firebase Realtime Database maps by reflection.
 * @IgnoreExtraProperties makes Firebase skip stored keys that have no matching property, and the
 * no-argument constructor lets it build instances before filling in properties. Two further
 * constructors cover a plain item with an image and unit, and an item with full replacement and
 * cart details. Property names map to stored keys, so renaming one changes what is read and
 * written.
 */
package com.norlaria.nanamarket.lists.model

import androidx.annotation.Keep
import com.norlaria.nanamarket.lists.data.model.ReplacementSource
import com.google.firebase.database.IgnoreExtraProperties

@Keep
@IgnoreExtraProperties
class ItemObject {
    var title : String? = null
    /**
     * Unlike the other optional fields, starts as an empty string rather than null.
     */
    var Image : String?= ""
    var quantity : Float? = null
    var item_id : String? = null
    var note : String? = null
    var replacment : String? = null
    var replacement_with : String? = null
    var replacement_quantity : Float? = null
    var added_from : String? = null
    var added_using : String? = null
    var added_to_cart_on : Long? = null
    var Is_custom  = false
    var lastUpdate: Long = 0
    var autoAddQunatity : Float = 0.0f
    var promotion_id : String? = null
    var productReplacementIds : List<String>? = null
    /**
     * Items created through the empty constructor keep DEFAULT unless the stored data holds a
     * source.
     */
    var replacementSource = ReplacementSource.DEFAULT
    var fire_base_id : String? = null
    var ItemunitId : String? = null
    var availabilityExpectation : Int? = null

    constructor(
        quantity: Float,
        title: String,
        image: String?,
        itemUnitId: String?,
        note: String?,
        isCustom: Boolean,
        lastUpdate: Long ,
        item_id : String?
    ) {
        // Replacement, cart and promotion fields stay null here, autoAddQunatity stays zero and
        // replacementSource stays DEFAULT.
        this.quantity = quantity
        this.title = title
        this.Image = image
        this.ItemunitId = itemUnitId
        this.note = note
        this.Is_custom = isCustom
        this.lastUpdate = lastUpdate
        this.item_id = item_id
    }
    constructor()

    constructor(
        title : String,
        replacment : String,
        replacement_with: String,
        replacement_quantity : Float,
        quantity : Float,
        note: String?,
        added_from: String,
        added_using: String,
        added_to_cart_on: Long,
        Is_custom: Boolean,
        lastUpdate : Long,
        item_id: String?,
        promotion_id: String?,
        autoAddQunatity : Float,
        productReplacementIds : List<String>?,
        replacementSource : ReplacementSource,
        availabilityExpectation : Int?
    ) {
        // This constructor does not set Image, ItemunitId or fire_base_id, so they keep their
        // initial values.
        this.title  = title
        this.replacment = replacment
        this.replacement_with = replacement_with
        this.replacement_quantity = replacement_quantity
        this.quantity = quantity
        this.note = note
        this.added_from = added_from
        this.added_using = added_using
        this.added_to_cart_on = added_to_cart_on
        this.Is_custom = Is_custom
        this.lastUpdate = lastUpdate
        this.item_id = item_id
        this.autoAddQunatity = autoAddQunatity
        this.promotion_id = promotion_id
        this.productReplacementIds = productReplacementIds
        this.replacementSource = replacementSource
        this.availabilityExpectation = availabilityExpectation
    }
}
