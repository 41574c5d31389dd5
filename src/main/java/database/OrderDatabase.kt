/*
 * Keeps orders as JSON rows in an ORDERS table of StoreDatabase's database, next to OrderUtils'
 * own copy. Cart lines go into the LISTS and LISTITEMS tables under the store's active list.
 * Reading a missing order gives a new order with its id, and reading empty products gives an empty
 * list.
 */
package database

import android.content.ContentValues
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.order.Orders
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import models.OrderItem
import org.json.JSONArray
import orders.OrderUtils
import storage.StoreDatabase

/**
 * The orders kept on the device as last loaded (with their products), and the cart that a reorder
 * fills: the active list of the store in StoreDatabase.
 */
object OrderDatabase {
    private val gson = Gson()

    private val database by lazy {
        // The table is created on first access, so each function here runs against an existing
        // ORDERS table.
        StoreDatabase.database.apply { execSQL("CREATE TABLE IF NOT EXISTS ORDERS (order_id TEXT PRIMARY KEY, data TEXT NOT NULL)") }
    }

    private fun save(order: Orders) {
        // Replace-on-conflict means saving an order with a known id overwrites its earlier JSON.
        database.insertWithOnConflict("ORDERS", null, ContentValues().apply {
            put("order_id", order.orderId)
            put("data", gson.toJson(order))
        }, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
    }

    @JvmStatic
    fun insertOrder(order: Orders) {
        save(order)
        OrderUtils.saveOrder(order)
    }

    @JvmStatic
    fun updateOrderProducts(order: Orders, products: JSONArray) {
        // Starts from the stored order rather than the one passed in, so only the products change.
        // An order never stored becomes a new order with just its id.
        val stored = getOrderFromDataBase(order.orderId)
        // The TypeToken keeps the element type, so Gson builds Product objects from the JSON
        // array.
        stored.setProducts(gson.fromJson<List<Product>>(products.toString(), object : TypeToken<List<Product>>() {}.type))
        save(stored)
        OrderUtils.saveOrderProducts(order, products)
    }

    /** The order as last loaded; one never loaded here is a new order with only its id. */
    @JvmStatic
    fun getOrderFromDataBase(orderId: String?): Orders =
        database.rawQuery("select data from ORDERS where order_id = ?", arrayOf(orderId ?: "")).use {
            // A null id is looked up as an empty string. When no row matches, the block gives null
            // and the elvis below makes a fresh order.
            if (it.moveToFirst()) gson.fromJson(it.getString(0), Orders::class.java) else null
        } ?: Orders().apply { setOrderId(orderId) }

    /** The order's product lines, read from its products as JSON. */
    @JvmStatic
    fun getOrderItems(productsJson: String?, storeId: String?): ArrayList<OrderItem> {
        val products: List<Product> = productsJson?.takeIf { it.isNotBlank() }
            ?.let { gson.fromJson(it, object : TypeToken<List<Product>>() {}.type) } ?: emptyList()
        // A product with an empty store id takes the given one, or empty when that is null, by
        // changing the product itself. Each line carries the product's own quantity.
        return products.mapTo(ArrayList()) { OrderItem(it.apply { if (storeID.isEmpty()) storeID = storeId.orEmpty() }, it.item_quantity) }
    }

    @JvmStatic
    fun setSelectedStore(store: Store, address: Address?, source: String, fromDeepLink: Boolean) =
        StoreDatabase.saveStore(store, address?.addressId)

    /**
     * Uses the store's active list; when StoreDatabase reports 0, a new active list row is
     * inserted and its row id is used.
     */
    private fun activeList(storeId: String?): Long = StoreDatabase.getActiveListId(storeId).takeIf { it != 0L }
        ?: database.insert("LISTS", null, ContentValues().apply { put("store_id", storeId.orEmpty()); put("active", 1) })

    /** Empties the current store's cart. */
    @JvmStatic
    fun clearCart() {
        val storeId = AppController.currentStore?.storeId
        // Deletes the lines of the current store's active list; the list row itself stays.
        database.delete("LISTITEMS", "list_id = ?", arrayOf(StoreDatabase.getActiveListId(storeId).toString()))
    }

    @JvmStatic
    fun addProductToCart(product: Product, quantity: Double, state: Int, storeId: String, itemId: String?, store: Store,
                         address: Address?, autoAddQuantity: Float) {
        // Each call inserts a new line, even when the list already holds the same product.
        database.insert("LISTITEMS", null, ContentValues().apply {
            put("list_id", activeList(storeId))
            put("product_id", product.pro_id)
            put("quantity", quantity)
            put("state", state)
            put("ITEM_ID", itemId)
            put("added_to_cart_on", System.currentTimeMillis())
        })
    }
}
