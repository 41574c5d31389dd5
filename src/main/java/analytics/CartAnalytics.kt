/*
 * Writes cart summary, cart view and checkout events straight to the debug log under the
 * CartAnalytics tag, with no enable switch. One instance is created when the companion loads.
 */
package analytics

import android.util.Log
import com.norlaria.nanamarket.store.model.Store

/** The carts' events, written to the log. */
class CartAnalytics private constructor() {

    /**
     * productIds prints as a list, e.g. [12, 40]. Total and discount print as Float strings such
     * as 25.5.
     */
    fun logCartSummary(total: Float, discount: Float, store: Store, itemCount: Int, productIds: List<String>) =
        Log.d(TAG, "cart_summary store=${store.storeId} total=$total discount=$discount items=$itemCount products=$productIds")

    fun logViewCart(storeId: String?, storeGroup: String, productCount: Int) =
        Log.d(TAG, "view_cart store=$storeId group=$storeGroup products=$productCount")

    fun logCheckout(total: Float, discount: Float, store: Store, itemCount: Int) =
        Log.d(TAG, "checkout store=${store.storeId} total=$total discount=$discount items=$itemCount")

    companion object {
        private const val TAG = "CartAnalytics"
        private val shared = CartAnalytics()

        @JvmStatic
        fun getInstance(): CartAnalytics = shared
    }
}
