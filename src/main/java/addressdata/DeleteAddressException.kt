package addressdata

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.address.model.Address

/**
 * The server's answer to a delete: its message and the address that was removed.
 */
class DeleteAddressException(
    @SerializedName("message") val message: String? = null,
    @SerializedName("address") val address: Address? = null
)
