/*
 * Copies the fields the store search needs from the order being edited into a fresh Order, then
 * opens the search on the store saved for that order. Pointing listId at the order's local list
 * makes added products land in that list.
 */
package navigation

import android.app.Activity
import com.norlaria.nanamarket.order.Order
import com.norlaria.nanamarket.order.Orders
import orders.OrderUtils
import sa.pellario.search.presentation.SearchStoreActivity
import storemapping.StoreMapper

/** Opens the order's store search to add products to the order being edited (its items' list). */
fun Activity.openAddProductScreen(order: Orders, source: String) {
    val edited = Order().apply {
        orderId = order.orderId
        listId = order.localOrderId.toString()
        storeId = order.storeId
        latitude = order.latitude
        longitude = order.longitude
        mixpanelStoreName = order.mixpanelStoreName
        currency = order.currency
        activateReplacementInShopping = order.activateReplacementInShopping
    }
    // OrderUtils.getOrderStore throws NoSuchElementException when the order was never saved on
    // this device, so the order must have been kept first.
    SearchStoreActivity.start(this, StoreMapper().toStoreEntity(OrderUtils.getOrderStore(order.orderId)), edited, null, source)
}
