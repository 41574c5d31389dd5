package catalog

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.product.model.Product

/** A promotion on a product: it applies when it has a condition and a discount and no limitation. */
class Promotion {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("limitation")
    var limitation: Any? = null

    @SerializedName("condition")
    var condition: Any? = null

    @SerializedName("discount")
    var discount: Discount? = null

    /** Whether the promotion sets its own price (priceOffer) on the product. */
    @SerializedName("apply_price")
    var applyPrice: Boolean? = null

    @SerializedName("price_offer")
    var priceOffer: PriceOffer? = null

    class Discount {
        @SerializedName("badge")
        var badge: Badge? = null
    }

    class Badge {
        @SerializedName("text")
        var text: String? = null
    }

    /** The promotion's price; -1 means the price of its first product. */
    class PriceOffer {
        @SerializedName("price")
        var price: Double? = null

        @SerializedName("products")
        var products: List<Product>? = null
    }
}
