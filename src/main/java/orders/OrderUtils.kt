package orders

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norlaria.nanamarket.AppController
import cart.CartItem
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.order.EditOrder
import com.norlaria.nanamarket.order.Orders
import com.norlaria.nanamarket.order.PlacedOrder
import com.norlaria.nanamarket.timeSlots.model.TimesItem
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import storage.StoreDatabase
import database.OrderDatabase
import org.json.JSONArray
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import replacement.ReplacementListItem

/**
 * The order state kept on the device: the user's addresses as last loaded, the store chosen for
 * each address, the orders loaded with their stores, and whether the user is logged in.
 */
object OrderUtils {

    private const val KEY_ADDRESSES = "order_utils_addresses"
    private const val KEY_STORE_IDS = "order_utils_store_ids"
    private const val KEY_SELECTED = "order_utils_selected_address"
    private const val KEY_LOGGED_IN = "order_utils_logged_in"
    private const val KEY_ORDERS = "order_utils_orders"

    private val gson = Gson()

    private fun readAddresses(): LinkedHashMap<String, Address> {
        val json = AppController.preferences.getString(KEY_ADDRESSES, null) ?: return LinkedHashMap()
        val list: List<Address> = gson.fromJson(json, object : TypeToken<List<Address>>() {}.type)
        return list.associateByTo(LinkedHashMap()) { key(it) }
    }

    private fun writeAddresses(addresses: Map<String, Address>) {
        AppController.preferences.edit().putString(KEY_ADDRESSES, gson.toJson(addresses.values.toList())).apply()
    }

    // An address not yet saved has no id; its kind stands for it.
    private fun key(address: Address): String = address.addressId ?: "kind:${address.kind}"

    private fun copy(address: Address): Address = gson.fromJson(gson.toJson(address), Address::class.java)

    fun cacheAddress(address: Address?, tag: String) {
        if (address == null) return
        writeAddresses(readAddresses().apply { put(key(address), address) })
    }

    fun getCachedAddress(addressId: String?, tag: String): Address? = readAddresses()[addressId]

    fun clearCachedAddresses() = writeAddresses(emptyMap())

    fun getAddresses(): List<Address> = readAddresses().values.toList()

    fun getSavedAddresses(): List<Address> = getAddresses().filter { it.addressId != null }

    /**
     * The saved address with that id, a copy when asked, so edits stay off the cache until saved;
     * an empty address when there is none.
     */
    fun getCurrentAddressInfo(asCopy: Boolean, addressId: String?): Address {
        val address = readAddresses()[addressId] ?: return Address()
        return if (asCopy) copy(address) else address
    }

    fun buildCheckoutAddress(asCopy: Boolean, addressId: String?): Address? =
        readAddresses()[addressId]?.let { if (asCopy) copy(it) else it }

    fun saveSelectedAddress(address: Address) {
        cacheAddress(address, "selected")
        AppController.preferences.edit().putString(KEY_SELECTED, key(address)).apply()
    }

    fun setStoreId(address: Address, storeId: String) {
        val type = object : TypeToken<HashMap<String, String>>() {}.type
        val storeIds: HashMap<String, String> =
            AppController.preferences.getString(KEY_STORE_IDS, null)?.let { gson.fromJson(it, type) } ?: HashMap()
        storeIds[key(address)] = storeId
        AppController.preferences.edit().putString(KEY_STORE_IDS, gson.toJson(storeIds)).apply()
    }

    /** Forgets what the device kept of the signed-out user's addresses and orders. */
    fun clear() {
        AppController.preferences.edit().remove(KEY_ADDRESSES).remove(KEY_STORE_IDS).remove(KEY_SELECTED)
            .remove(KEY_LOGGED_IN).remove(KEY_ORDERS).remove(KEY_PLACED_ORDERS).remove(KEY_EDIT_ORDER).apply()
    }

    fun setUserLoggedIn(loggedIn: Boolean) {
        AppController.preferences.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply()
    }

    /** An order as the device keeps it: the cart list holding its items (0: none here) and its store. */
    class OrderRecord(val id: Long, val storeId: String, val currency: String?, val storeName: String?)

    private fun readOrders(): HashMap<String, OrderRecord> =
        AppController.preferences.getString(KEY_ORDERS, null)
            ?.let { gson.fromJson(it, object : TypeToken<HashMap<String, OrderRecord>>() {}.type) } ?: HashMap()

    fun saveOrder(order: Orders) {
        val orders = readOrders()
        orders[order.orderId] = OrderRecord(orders[order.orderId]?.id ?: 0, order.storeId ?: "", order.currency, order.storeName)
        AppController.preferences.edit().putString(KEY_ORDERS, gson.toJson(orders)).apply()
    }

    /** The list holding the order's products on the device, 0 when they were never kept here. */
    fun getOrderListId(orderId: String?): Long = readOrders()[orderId]?.id ?: 0

    /** Keeps the order's products (JSON of its Product list) in its own list, in place of those kept before. */
    fun saveOrderProducts(order: Orders, products: JSONArray) {
        val orders = readOrders()
        val record = orders[order.orderId]
        val listId = record?.id?.takeIf { it != 0L } ?: StoreDatabase.database.insert("LISTS", null, ContentValues().apply {
            put("store_id", order.storeId ?: "")
            put("active", 0)
        })
        StoreDatabase.database.delete("LISTITEMS", "list_id = ?", arrayOf(listId.toString()))
        for (i in 0 until products.length()) {
            val product = products.getJSONObject(i)
            StoreDatabase.setItemQuantity(listId, product.getString("pro_id"), product.optDouble("item_quantity", 0.0))
        }
        orders[order.orderId] = OrderRecord(listId, order.storeId ?: "", order.currency, order.storeName)
        AppController.preferences.edit().putString(KEY_ORDERS, gson.toJson(orders)).apply()
    }

    fun getOrderFromDataBase(orderId: String?): Orders = OrderDatabase.getOrderFromDataBase(orderId)

    /** Forgets the orders loaded so far (the orders list loads them all again). */
    fun clearOrders() = AppController.preferences.edit().remove(KEY_ORDERS).apply()

    /** The order as this device holds it; its data is null for an order not loaded here. */
    class LocalOrder(val orderData: OrderRecord?)

    @JvmStatic
    fun getOrderById(orderId: String) = LocalOrder(readOrders()[orderId])

    fun getOrder(orderId: String): OrderRecord = readOrders()[orderId] ?: throw NoSuchElementException("No order $orderId on this device")

    fun getStore(storeId: String): Store = StoreDatabase.getStore(storeId) ?: throw NoSuchElementException("No store $storeId on this device")

    /** The store the order was placed in: as saved when the user opened it, else as the order names it. */
    fun getOrderStore(orderId: String): Store {
        val order = getOrder(orderId)
        return StoreDatabase.getStore(order.storeId) ?: Store().apply {
            storeId = order.storeId
            currency = order.currency
            setName(order.storeName)
        }
    }

    private const val KEY_EDIT_ORDER = "order_utils_edit_order"

    fun saveEditOrder(order: EditOrder) = AppController.preferences.edit().putString(KEY_EDIT_ORDER, gson.toJson(order)).apply()

    fun getCartItems(listId: Long, storeId: String?): ArrayList<CartItem> = StoreDatabase.getListItems(listId, storeId)

    /** The order line's item id of the product in the list, null when it is not in it. */
    fun getTempItemId(productId: String, listId: Long): String? =
        AppController.sqliteDatabase.rawQuery("select ITEM_ID from LISTITEMS where list_id = ? and product_id = ?", arrayOf(listId.toString(), productId))
            .use { if (it.moveToFirst()) it.getString(0) else null }

    fun updateFavourite(product: Product, favourite: Boolean, store: Store) {
        product.favorite = if (favourite) 1 else 0
    }

    fun getAllListItems(listId: Long, storeId: String): ArrayList<CartItem> = StoreDatabase.getListItems(listId, storeId)

    /** The replacement chosen for each product of a cart list, kept until the order is placed. */
    private val replacements by lazy {
        StoreDatabase.database.apply {
            execSQL("CREATE TABLE IF NOT EXISTS REPLACEMENTS (list_id INTEGER NOT NULL, product_id TEXT NOT NULL, option TEXT NOT NULL, " +
                "replacement_id TEXT, quantity REAL NOT NULL DEFAULT 0, replacement_title TEXT, PRIMARY KEY (list_id, product_id))")
        }
    }

    fun saveReplacement(listId: Long, item: ReplacementListItem) {
        replacements.insertWithOnConflict("REPLACEMENTS", null, ContentValues().apply {
            put("list_id", listId)
            put("product_id", item.product.pro_id)
            put("option", item.optionName)
            put("replacement_id", item.replacementId)
            put("quantity", item.replacementQuantity)
            put("replacement_title", item.replacementProduct.title)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The list's items, named as the priced cart named them, with the replacement chosen for each ("Do not Replace" until one is). */
    fun buildReplacementItems(listId: Long, storeId: String?, offset: Int, search: String?, onlyOffers: Boolean, categoryId: String?): ArrayList<ReplacementListItem> =
        StoreDatabase.getListItems(listId, storeId).mapTo(ArrayList()) { cartItem ->
            ReplacementListItem(Product().apply {
                pro_id = cartItem.product_id
                title = cartItem.title ?: AppController.preferences.getString("$KEY_NAMES.$storeId/${cartItem.product_id}", null)
            }).apply {
                quantity = cartItem.quantity.toInt()
                this@OrderUtils.replacements.rawQuery("select option, replacement_id, quantity, replacement_title from REPLACEMENTS where list_id = ? and product_id = ?",
                    arrayOf(listId.toString(), cartItem.product_id)).use {
                    if (it.moveToFirst()) {
                        optionName = it.getString(0)
                        replacementId = it.getString(1)
                        replacementQuantity = it.getDouble(2)
                        replacementProduct = Product().apply { pro_id = replacementId ?: ""; title = it.getString(3) }
                    }
                }
            }
        }

    fun buildReplacementItemsAlt(listId: Long, storeId: String?, offset: Int, search: String?, onlyOffers: Boolean, categoryId: String?) =
        buildReplacementItems(listId, storeId, offset, search, onlyOffers, categoryId)

    /** Gives every item of the list the option; -1 when the list has no items. */
    fun updateReplacementOption(option: String, listId: Long): Int {
        val storeId = replacements.rawQuery("select store_id from LISTS where _id = ?", arrayOf(listId.toString()))
            .use { if (it.moveToFirst()) it.getString(0) else return -1 }
        val items = buildReplacementItems(listId, storeId, 0, null, false, null)
        if (items.isEmpty()) return -1
        items.forEach { saveReplacement(listId, it.apply { optionName = option; if (option != "Pick Replacement") replacementId = null }) }
        return items.size
    }

    fun updateOrderReplacementOption(option: String, listId: Long) = updateReplacementOption(option, listId)

    /** Keeps the item's replacement with its list: the order's, else the one given. */
    fun applyReplacement(item: ReplacementListItem, listId: Long, order: Orders?) =
        saveReplacement(order?.let { getOrderListId(it.orderId) }?.takeIf { it != 0L } ?: listId, item)

    // The lists' carts: what the priced carts bring back to the device
    private const val KEY_CART_IDS = "order_utils_cart_ids"
    private const val KEY_UNAVAILABLE = "order_utils_unavailable"
    private const val KEY_NAMES = "order_utils_product_names"

    private fun readSet(key: String): MutableSet<String> = AppController.preferences.getStringSet(key, null)?.toMutableSet() ?: HashSet()

    /** The custom products (a title the user typed, and its photo) of a list. */
    fun getCustomProducts(listId: Long, storeId: String?): List<CartItem> = StoreDatabase.getListItems(listId, storeId).filter { it.title != null }

    /** Keeps the store on the device, with the address given or else the one it was kept with. */
    fun saveStore(store: Store?, address: Address? = null, tag: String = "", active: Boolean = true) {
        if (store?.storeId != null) StoreDatabase.saveStore(store, address?.addressId ?: StoreDatabase.getAddressId(store.storeId))
    }

    fun saveCartId(storeId: String?, cartId: String?) =
        AppController.preferences.edit().putString("$KEY_CART_IDS.$storeId", cartId).apply()

    fun getAllItems(listId: Long, storeId: String?): ArrayList<CartItem> = StoreDatabase.getListItems(listId, storeId)

    fun getCartItems(listId: Long, storeId: String?, state: Int, search: String?): ArrayList<CartItem> = getCartItems(listId, storeId)

    /** Remembers whether the store has the product now, as the priced cart says, and its name. */
    fun saveProduct(product: Product, storeId: String?) {
        val unavailable = readSet(KEY_UNAVAILABLE)
        if (product.available == 0) unavailable.add("$storeId/${product.pro_id}") else unavailable.remove("$storeId/${product.pro_id}")
        AppController.preferences.edit().putStringSet(KEY_UNAVAILABLE, unavailable)
            .putString("$KEY_NAMES.$storeId/${product.pro_id}", product.title).apply()
    }

    fun getUnavailableItems(listId: Long, storeId: String?): List<CartItem> =
        readSet(KEY_UNAVAILABLE).let { unavailable -> getCartItems(listId, storeId).filter { "$storeId/${it.product_id}" in unavailable } }

    fun addProduct(product: Product, quantity: Float, state: Int, listId: Long, itemId: String?, promotionQuantity: Float, note: String?) =
        StoreDatabase.setItemQuantity(listId, product.pro_id, quantity.toDouble())

    fun deleteItem(productId: String, quantity: Float, listId: Long, storeId: String?) = StoreDatabase.setItemQuantity(listId, productId, 0.0)

    fun getItemQuantity(productId: String, listId: Long): Float =
        StoreDatabase.database.rawQuery("select quantity from LISTITEMS where list_id = ? and product_id = ?", arrayOf(listId.toString(), productId))
            .use { if (it.moveToFirst()) it.getFloat(0) else 0f }

    fun getStoreData(storeId: String?): String? = StoreDatabase.getStore(storeId)?.let { gson.toJson(it) }

    fun isActiveList(listId: Long): Boolean =
        StoreDatabase.database.rawQuery("select active from LISTS where _id = ?", arrayOf(listId.toString())).use { it.moveToFirst() && it.getInt(0) == 1 }

    /** Empties the stores' carts. */
    fun clearStores(stores: List<Store>) = stores.forEach { store ->
        StoreDatabase.database.delete("LISTITEMS", "list_id = ?", arrayOf(StoreDatabase.getActiveListId(store.storeId).toString()))
    }

    // The checkout
    private const val KEY_DELIVERY_TIME = "order_utils_delivery_time"
    private const val KEY_PLACED_ORDERS = "order_utils_placed_orders"

    /** When the store's next order is to be delivered, as the cart's time slot set it. */
    fun getDeliveryTime(storeId: String?): String? = AppController.preferences.getString("$KEY_DELIVERY_TIME.$storeId", null)

    fun getItemsNames(items: List<CartItem>): List<String> = items.map { it.title ?: it.product_id }

    fun getItemsIDS(items: List<CartItem>): List<String> = items.map { it.product_id }

    /** Makes the list the store's active one. */
    fun setActiveList(listId: Long, storeId: String?) {
        StoreDatabase.database.execSQL("update LISTS set active = case when _id = ? then 1 else 0 end where store_id = ?", arrayOf<Any?>(listId, storeId ?: ""))
    }

    /** A lite store's order goes on from a new list. */
    fun setFastList(storeId: String?) {
        StoreDatabase.database.execSQL("update LISTS set active = 0 where store_id = ?", arrayOf<Any?>(storeId ?: ""))
        StoreDatabase.openActiveList(storeId)
    }

    /** Forgets the store's order waiting for its payment. */
    fun resetStoreSelection(storeId: String?, addressId: String?) {
        val store = StoreDatabase.getStore(storeId) ?: return
        store.pendingOrderId = null
        saveStore(store)
    }

    fun saveOrder(order: PlacedOrder) {
        val placed = readSet(KEY_PLACED_ORDERS)
        order.orderId?.let { placed.add(it) }
        AppController.preferences.edit().putStringSet(KEY_PLACED_ORDERS, placed).apply()
    }

    /** The list's products, each with the replacement option chosen for it (the replacement checkout's). */
    fun getReplacements(listId: Long, storeId: String?, offset: Int, timeSlot: TimesItem?, onlyOffers: Boolean, categoryId: String?): ArrayList<Product> =
        ArrayList(buildReplacementItems(listId, storeId, offset, null, onlyOffers, categoryId).map { item ->
            item.product.apply { replacementOption = item.optionName }
        })

    fun getNewFlowReplacements(listId: Long, storeId: String?, offset: Int, timeSlot: TimesItem?, onlyOffers: Boolean, categoryId: String?) =
        getReplacements(listId, storeId, offset, timeSlot, onlyOffers, categoryId)
}
