/*
 * One object serves three tables. STORES keeps each store's JSON and address id, LISTS keeps each
 * store's lists with an active flag, and LISTITEMS keeps the products of each list. Every call
 * goes through the database getter, which makes a new helper when the app instance has changed.
 * Cart writes need a list id from openActiveList, which setItemQuantity then fills. Item reads
 * join LISTS, so they return only rows of the named store. A null store id is turned into an empty
 * string everywhere, so reads and writes of a null id match each other.
 */
package storage

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import cart.CartItem
import com.google.gson.Gson
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.store.model.Store

/**
 * The device's store database: the stores the user has opened with the address each was opened
 * for, and each store's cart lists (one of them active) with their items.
 */
object StoreDatabase {
    private const val NAME = "nana_store.db"

    /**
     * Cached helper that is kept only for the app instance it was built with; the getter compares
     * instances by identity.
     */
    private var helper: Helper? = null

    /** The running app's database (a new app, as each test starts one, opens its own). */
    val database: SQLiteDatabase
        get() = (helper?.takeIf { it.app === AppController.instance } ?: Helper(AppController.instance).also { helper = it })
            .writableDatabase

    /**
     * Returns only the items of listId whose list belongs to storeId. A list id that belongs to
     * another store therefore gives an empty list.
     */
    @JvmStatic
    fun getListItems(listId: Long, storeId: String?): ArrayList<CartItem> {
        val items = ArrayList<CartItem>()
        database.rawQuery(
            "select i._id, i.product_id, i.quantity, i.title, i.img from LISTITEMS i join LISTS l on l._id = i.list_id where i.list_id = ? and l.store_id = ?",
            arrayOf(listId.toString(), storeId ?: "")
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // Columns are read by position in the select's order: _id, product_id, quantity,
                // title, img.
                items.add(CartItem().apply {
                    id = cursor.getLong(0)
                    product_id = cursor.getString(1)
                    quantity = cursor.getDouble(2)
                    title = cursor.getString(3)
                    img = cursor.getString(4)
                })
            }
        }
        return items
    }

    /** The store's active list, 0 when it has none. */
    @JvmStatic
    fun getActiveListId(storeId: String?): Long =
        database.rawQuery("select _id from LISTS where store_id = ? and active = 1", arrayOf(storeId ?: ""))
            .use { if (it.moveToFirst()) it.getLong(0) else 0L }

    /** The stores whose active list holds products. */
    @JvmStatic
    fun getCartStoreIds(): List<String> = database.rawQuery(
        "select distinct l.store_id from LISTS l join LISTITEMS i on i.list_id = l._id where l.active = 1", null
    ).use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList() }

    /** The store's active list, made when it has none yet. */
    @JvmStatic
    fun openActiveList(storeId: String?): Long = getActiveListId(storeId).takeIf { it != 0L }
        ?: database.insert("LISTS", null, ContentValues().apply { put("store_id", storeId ?: ""); put("active", 1) })

    /** Puts the product in the list with the quantity, or takes it out at 0. */
    @JvmStatic
    fun setItemQuantity(listId: Long, productId: String, quantity: Double) {
        // Delete, update and insert all match a row on list id and product id together.
        val args = arrayOf(listId.toString(), productId)
        // Zero or negative quantities delete the row, so lowering a product from 1 to 0 removes
        // it.
        if (quantity <= 0) {
            database.delete("LISTITEMS", "list_id = ? and product_id = ?", args)
            return
        }
        val values = ContentValues().apply { put("quantity", quantity) }
        // The update runs first. When it changes no row, the product is new to this list and is
        // inserted with the quantity already in values.
        if (database.update("LISTITEMS", values, "list_id = ? and product_id = ?", args) == 0) {
            values.put("list_id", listId)
            values.put("product_id", productId)
            // The timestamp is set only on first insert, so later quantity changes keep the
            // original time the product was added.
            values.put("added_to_cart_on", System.currentTimeMillis())
            database.insert("LISTITEMS", null, values)
        }
    }

    /**
     * Gives null when the store was never saved, and also for a saved store whose address id was
     * null.
     */
    @JvmStatic
    fun getAddressId(storeId: String?): String? =
        database.rawQuery("select address_id from STORES where store_id = ?", arrayOf(storeId ?: ""))
            .use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * The stored JSON is parsed back with a new Gson instance; the result is null when no row
     * exists.
     */
    fun getStore(storeId: String?): Store? =
        database.rawQuery("select data from STORES where store_id = ?", arrayOf(storeId ?: ""))
            .use { if (it.moveToFirst()) Gson().fromJson(it.getString(0), Store::class.java) else null }

    /**
     * A null store id is saved as an empty string, which is the same key the reads use for a null
     * id.
     */
    fun saveStore(store: Store, addressId: String?) {
        val values = ContentValues()
        values.put("store_id", store.storeId ?: "")
        values.put("address_id", addressId)
        values.put("data", Gson().toJson(store))
        // CONFLICT_REPLACE on the store_id primary key overwrites any earlier row with the new
        // data and address.
        database.insertWithOnConflict("STORES", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Schema version 1; onCreate runs only when the database file is first created.
     */
    private class Helper(val app: Context) : SQLiteOpenHelper(app, NAME, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE STORES (store_id TEXT PRIMARY KEY, address_id TEXT, data TEXT)")
            // active is 1 for the store's current list and defaults to 0.
            db.execSQL("CREATE TABLE LISTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, store_id TEXT NOT NULL, active INTEGER NOT NULL DEFAULT 0)")
            db.execSQL(
                "CREATE TABLE LISTITEMS (_id INTEGER PRIMARY KEY AUTOINCREMENT, list_id INTEGER NOT NULL, product_id TEXT NOT NULL, " +
                    "quantity REAL NOT NULL DEFAULT 0, state INTEGER NOT NULL DEFAULT 0, ITEM_ID TEXT, added_to_cart_on INTEGER, title TEXT, img TEXT)"
            )
        }

        /**
         * Runs only when a file's version is lower than the helper's; at version 1 this does not
         * happen for files this helper created.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
