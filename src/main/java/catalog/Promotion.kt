package catalog

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.product.model.Product

/** A promotion on a product: it applies when it has a condition and a discount and no limitation. */
class Promotion {
    @SerializedName("promotion_id")
    var promotionId: String? = null

    /** What the offer shows: its title, description and terms, and the products it covers. */
    var title: String? = null
    var description: String? = null
    var terms: String? = null
    var products: ArrayList<Product>? = null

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

    /** When the promotion runs: a checkout looks for promotions that end before the delivery. */
    @SerializedName("cancelled_at")
    var cancelledAt: String? = null

    var status: Status? = null

    @SerializedName("availability_type")
    var availabilityType: Int = 0

    var schedule: Schedule? = null

    class Status {
        @SerializedName("is_enabled")
        var isEnabled: Boolean = false
        @SerializedName("is_active")
        var isActive: Boolean = false
    }

    class Schedule {
        var expiry: Expiry? = null
    }

    class Expiry {
        var timestamp: Long? = null
    }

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
