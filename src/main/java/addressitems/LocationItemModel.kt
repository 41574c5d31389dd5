package addressitems

import com.norlaria.nanamarket.address.model.Address
import locationstatus.LocationStatus

/**
 * The current-location row of the address list: its address and the lookup state shown on it.
 */
class LocationItemModel(val address: Address, var status: LocationStatus? = null) {
    fun updateStatus(status: LocationStatus) {
        this.status = status
    }
}
