package cart

import android.app.Activity
import android.content.ContentValues
import android.view.View
import android.widget.TextView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import events.AddItemEvent
import events.ContainsCartEvent
import org.greenrobot.eventbus.EventBus
import storage.StoreDatabase

/** A store's cart on the device: the items of its active list in StoreDatabase. */
object StoreCart {

    fun quantity(storeId: String?, productId: String): Int =
        StoreDatabase.getListItems(StoreDatabase.getActiveListId(storeId), storeId)
            .firstOrNull { it.product_id == productId }?.quantity?.toInt() ?: 0

    /** How many products the cart holds. */
    fun count(storeId: String?): Int = StoreDatabase.getListItems(StoreDatabase.getActiveListId(storeId), storeId).size

    /**
     * Sets the product's count in the store's cart (0 takes it out), making the store's active list
     * when it has none, and tells the open screens: AddItemEvent, and ContainsCartEvent when the
     * product came into or left the cart.
     */
    fun setQuantity(storeId: String, product: Product, quantity: Int) {
        val database = StoreDatabase.database
        val listId = StoreDatabase.getActiveListId(storeId).takeIf { it != 0L }
            ?: database.insert("LISTS", null, ContentValues().apply {
                put("store_id", storeId)
                put("active", 1)
            })
        val before = quantity(storeId, product.pro_id)
        database.delete("LISTITEMS", "list_id = ? and product_id = ?", arrayOf(listId.toString(), product.pro_id))
        if (quantity > 0) {
            database.insert("LISTITEMS", null, ContentValues().apply {
                put("list_id", listId)
                put("product_id", product.pro_id)
                put("quantity", quantity)
                put("added_to_cart_on", System.currentTimeMillis())
                // A custom product is known only by what the user gave: its title and photo.
                if (product.custom == 1) {
                    put("title", product.title)
                    put("img", product.img)
                }
            })
        }
        EventBus.getDefault().post(AddItemEvent(product.pro_id))
        if ((before > 0) != (quantity > 0)) EventBus.getDefault().post(ContainsCartEvent(product))
    }
}

/** Shows the store's cart count on the screen's cart bar (hidden while the cart is empty or loading). */
fun Activity.updateCartBar(isLoading: Boolean, store: Store) {
    val bar = findViewById<TextView>(R.id.cartBar) ?: return
    val count = StoreCart.count(store.storeId)
    bar.visibility = if (isLoading || count == 0) View.GONE else View.VISIBLE
    bar.text = resources.getQuantityString(R.plurals.cart_items, count, count)
}
