/*
 * MixpanelOrderData carries an order's totals, coupon, slot and items. MixpanelTracker is one
 * shared instance, reached through getInstance, that writes checkout and order events to the debug
 * log.
 */
package ordertracking

import android.util.Log
import cart.CartItem
import com.norlaria.nanamarket.store.model.Store

/** An order as the order analytics tell it. */
class MixpanelOrderData(
    val storeId: String?,
    val storeName: String?,
    val orderId: String,
    val total: Double,
    val itemNames: List<String>,
    val itemIds: List<String>,
    val timeSlot: String,
    val couponCode: String,
    val couponApplied: Boolean,
    val orderTotal: Double,
    val extraFees: Double,
    val items: List<CartItem>
)

/** The checkout's and the orders' events, written to the log. */
class MixpanelTracker private constructor() {

    fun trackCheckoutViewed(store: Store, subtotal: Float) = Log.d(TAG, "checkout_viewed store=${store.storeId} subtotal=$subtotal")

    /**
     * Only the id, store, orderTotal and paid flag reach the log. The other fields of the order
     * data are not read here.
     */
    fun trackOrder(order: MixpanelOrderData, paid: Boolean) =
        Log.d(TAG, "order ${order.orderId} store=${order.storeId} total=${order.orderTotal} paid=$paid")

    companion object {
        private const val TAG = "MixpanelTracker"
        // It is built once with the companion, and the private constructor makes getInstance the
        // only way to get it.
        private val shared = MixpanelTracker()

        @JvmStatic
        fun getInstance(): MixpanelTracker = shared
    }
}
