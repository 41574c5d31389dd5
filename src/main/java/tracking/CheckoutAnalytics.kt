/*
 * A single process-wide instance writes checkout events as debug log lines. trackCart puts the
 * totals and counts on one line, followed by the items' product ids.
 */
package tracking

import android.util.Log
import cart.CartItem

/** The checkout's events, written to the log. */
class CheckoutAnalytics private constructor() {

    /**
     * Product ids are listed in the items' order, and duplicates are kept.
     */
    fun trackCart(total: Float, itemCount: Int, unavailableCount: Int, discount: Float, cartItemCount: Int, items: List<CartItem>) =
        Log.d(TAG, "cart total=$total items=$itemCount unavailable=$unavailableCount discount=$discount in_cart=$cartItemCount " +
            "products=${items.map { it.product_id }}")

    companion object {
        private const val TAG = "CheckoutAnalytics"
        private val shared = CheckoutAnalytics()

        @JvmStatic
        fun getInstance(): CheckoutAnalytics = shared
    }
}
