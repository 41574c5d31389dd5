package hj

import com.norlaria.nanamarket.address.model.AddressRequest

/**
 * An address to create or update. A guest's address is kept on the device only; source goes
 * with the analytics event.
 */
class CreateAddressParams(
    val request: AddressRequest,
    val isEdit: Boolean = false,
    val isGuest: Boolean = false,
    val userId: String? = null,
    val source: String? = null
)

/** A point to check for delivery coverage. */
class AddressLookupRequest(val latitude: Double, val longitude: Double)
