package session

import nana.client.address.boundaries.entities.AddressEntity

/** The store the user has open and the address it delivers to, from the store screen's start to its end. */
object StoreSession {
    var storeId: String? = null
        private set
    var address: AddressEntity? = null
        private set

    fun start(storeId: String, address: AddressEntity) {
        this.storeId = storeId
        this.address = address
    }

    fun end() {
        storeId = null
        address = null
    }
}
