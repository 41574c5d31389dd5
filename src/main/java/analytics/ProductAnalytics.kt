/*
 * Writes product-view and add-to-favourite events straight to the debug log under the
 * ProductAnalytics tag, with no enable switch. One instance is made when the companion loads, and
 * getInstance hands it out.
 */
package analytics

import android.util.Log
import com.norlaria.nanamarket.product.model.Product

/** The product screens' events, written to the log. */
class ProductAnalytics private constructor() {

    /**
     * Ids are followed by their names in parentheses, e.g. product=42 (Milk) store=3 (Downtown).
     */
    fun logProductViewed(storeId: String?, storeName: String, productName: String, category: String, price: Double,
                         productId: String, isOffer: Boolean, quantityInCart: Float, isSuggestion: Boolean, addedFrom: String) =
        Log.d(TAG, "product_viewed store=$storeId ($storeName) product=$productId ($productName) category=$category " +
            "price=$price offer=$isOffer in_cart=$quantityInCart suggestion=$isSuggestion from=$addedFrom")

    fun logAddToFavourite(product: Product) = Log.d(TAG, "add_to_favourite product=${product.pro_id}")

    companion object {
        private const val TAG = "ProductAnalytics"
        private val shared = ProductAnalytics()

        @JvmStatic
        fun getInstance(): ProductAnalytics = shared
    }
}
