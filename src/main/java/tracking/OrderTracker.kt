package tracking

import analytics.AddressAnalytics

/** The order screens' events, sent through the app's analytics. */
class OrderTracker private constructor() {

    fun trackOrderDetailsViewed(orderId: String?, storeId: String?, status: Int) =
        AddressAnalytics.getInstance().track("order_details_viewed", "order=$orderId store=$storeId status=$status")

    companion object {
        private val instance = OrderTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
