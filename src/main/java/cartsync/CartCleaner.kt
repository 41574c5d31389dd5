package cartsync

import storage.StoreDatabase

/** Empties a store's cart once its order is placed. */
object CartCleaner {
    fun clearStore(storeId: String?) {
        StoreDatabase.database.delete("LISTITEMS", "list_id = ?", arrayOf(StoreDatabase.getActiveListId(storeId).toString()))
    }
}
