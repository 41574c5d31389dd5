package storage

import cart.CartItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norlaria.nanamarket.AppController

/**
 * What the device keeps per store: its active shopping list, that list's items and the address
 * the store was chosen for.
 */
object StoreDatabase {

    private val gson = Gson()

    /** 0 when the store has no active list. */
    @JvmStatic
    fun getActiveListId(storeId: String?): Long =
        AppController.preferences.getLong("store_active_list_$storeId", 0L)

    @JvmStatic
    fun getAddressId(storeId: String?): String? =
        AppController.preferences.getString("store_address_$storeId", null)

    @JvmStatic
    fun getListItems(listId: Long, storeId: String?): ArrayList<CartItem> {
        val json = AppController.preferences.getString("list_items_${listId}_$storeId", null) ?: return ArrayList()
        return gson.fromJson(json, object : TypeToken<ArrayList<CartItem>>() {}.type)
    }
}
