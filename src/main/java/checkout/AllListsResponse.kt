/*
 * Gson model of the priced carts, with one StoreCart per store. Each cart splits its products into
 * loose products, completed bundles and not completed bundles, and carries its totals and cart id.
 */
package checkout

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store

class AllListsResponse {
    var carts: ArrayList<StoreCart>? = null
}

/** A store's priced cart: its products, its bundles and their totals. */
class StoreCart {
    var store: Store? = null
    var totals: CartTotals? = null
    var products: ArrayList<Product>? = null
    @SerializedName("completed_bundles") var completedBundles: ArrayList<CartBundle>? = null
    @SerializedName("not_completed_bundles") var notCompletedBundles: ArrayList<CartBundle>? = null
    @SerializedName("cart_id") var cartId: String? = null
}

class CartTotals {
    var total: Double? = null
    var discount: Double? = null
    @SerializedName("original_total") var originalTotal: Double? = null
}

/** A promotion's bundle in a cart. */
class CartBundle {
    var title: String? = null
    var products: ArrayList<Product>? = null
    var price: Float = 0f
    /**
     * Gson builds this class through its no-arg constructor. A response without show_price,
     * show_quantity or available therefore keeps true, true and 1.
     */
    @SerializedName("show_price") var showPrice: Boolean = true
    @SerializedName("show_quantity") var showQuantity: Boolean = true
    var available: Int = 1
    var promotional: Int = 0
    @SerializedName("promotion_title") var promotionTitle: String? = null
    @SerializedName("promotion_id") var promotionId: String? = null
    @SerializedName("linked_bundle") var linkedBundle: String? = null
}
