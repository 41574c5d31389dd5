package addressdata

import com.norlaria.nanamarket.address.model.Address

/**
 * What the map screen edits: the address, the store it is checked against, and whether it is
 * already saved.
 */
class AddressObject(
    val address: Address,
    val storeId: String?,
    val isExisting: Boolean
)
