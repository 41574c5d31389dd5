package address

import nana.client.address.boundaries.entities.AddressEntity
import sa.pellario.store.domain.entity.StoreEntity

/** The store to shop in and the address it delivers to. */
data class SetActiveStoreAndAddressInput(val store: StoreEntity, val address: AddressEntity)
