/*
 * Describes one item line of a time-slot request body: server product id, quantity, auto-add
 * quantity and optional promotion id, built from a cart item or a product.
 */
package com.norlaria.nanamarket.timeSlots.data.models

import com.norlaria.nanamarket.product.model.Product
import com.google.gson.annotations.SerializedName
import cart.CartItem

data class ListItemsRequestEntity(
        @SerializedName("server_pro_id")
        var serverProId: String,
        @SerializedName("quantity")
        var quantity: Float,
        @SerializedName("auto_add_quantity")
        var autoAddQuantity: Float = 0f,
        @SerializedName("promotion_id")
        var promotionId: String? = null
) {
    object ModelMapper {

        /**
         * A cart item keeps its auto-add quantity and promotion id, and its quantity is converted
         * to Float.
         */
        fun from(form: CartItem): ListItemsRequestEntity {
            return ListItemsRequestEntity(
                    form.product_id,

                    form.quantity.toFloat(),
                    form.auto_add_quantity,
                    form.promotion_id
            )
        }
        /**
         * Only id and quantity come from a product, so autoAddQuantity stays 0f and promotionId
         * stays null.
         */
        fun from(form: Product): ListItemsRequestEntity {
            return ListItemsRequestEntity(
                    form.pro_id,
                    form.quantity
            )
        }
    }
}
