package cart

import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import storage.StoreDatabase

/** The cart bar's side of a store's cart: its items, their total and adding a product from a list. */
object CartUtils {
    /** The unit price of each product put in a cart from a list (its offer price when on offer). */
    private val prices = mutableMapOf<String, Double>()

    fun activeItems(listId: Long, storeId: String?): ArrayList<CartItem> = StoreDatabase.getListItems(listId, storeId)

    fun total(items: List<CartItem>): Double = items.sumOf { (prices[it.product_id] ?: 0.0) * it.quantity }

    fun quantity(storeId: String?, productId: String): Int = StoreCart.quantity(storeId, productId)

    /** One more of the product in the store's cart. */
    fun add(store: Store, product: Product) {
        val onOffer = product.offer_price >= 0 && product.offer_price < product.price
        prices[product.pro_id] = if (onOffer) product.offer_price.toDouble() else product.price
        StoreCart.setQuantity(store.storeId, product, quantity(store.storeId, product.pro_id) + 1)
    }
}
