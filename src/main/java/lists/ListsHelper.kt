package lists

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nana.client.address.boundaries.entities.AddressEntity
import storage.StoreDatabase

/** The cart lists screen's hold on the device's cart lists and the address they are delivered to. */
object ListsHelper {
    var address: AddressEntity? = null
        private set

    /** Opens the cart database off the main thread. */
    suspend fun prepare() = withContext(Dispatchers.IO) { StoreDatabase.database }

    fun setAddress(address: AddressEntity) {
        this.address = address
    }

    /** The store's carts go to the address from now on. */
    fun saveAddress(storeId: String, address: AddressEntity) {
        StoreDatabase.getStore(storeId)?.let { StoreDatabase.saveStore(it, address.id) }
    }

    fun release() {
        address = null
    }
}
