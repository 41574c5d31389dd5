package replacement

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.product.model.Product

/** The replacement chosen for one product of an order. */
class ProductRequestItem {
    @SerializedName("product_id")
    var productId: String? = null

    @SerializedName("replacement_id")
    var replacementId: String? = null

    @SerializedName("replacement_quantity")
    var replacementQuantity: Double = 0.0
}

/** The replacements chosen for an order, keyed by the order item. */
class ReplacementRequest {
    @SerializedName("order_id")
    var orderId: String? = null

    @SerializedName("products")
    var productsList: Map<String, ProductRequestItem> = emptyMap()

    override fun toString() = "ReplacementRequest($orderId, $productsList)"
}

/** An order's missing products and the window to choose their replacements in. */
class ReplacementResponse {
    var success: Boolean = false
    var message: String? = null
    var data: Data? = null

    class Data {
        var details: ReplacementDetails? = null
        var products: ArrayList<Product> = ArrayList()

        @SerializedName("start_time")
        var startTime: Long = 0

        @SerializedName("end_time")
        var endTime: Long = 0
    }

    class ReplacementDetails {
        var title: String? = null

        @SerializedName("customer_name")
        var customerName: String? = null
    }
}

/** The answer to chosen replacements. */
class ReplacementSubmitState {
    var success: Boolean = false
    var message: String? = null
}

/** The answer to extending an order's replacement window. */
class ExtendOrderResponse {
    var success: Boolean = false
    var message: String? = null

    @SerializedName("end_time")
    var endTime: Long = 0
}
