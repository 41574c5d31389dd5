package addressusecases

import android.content.Context
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import locationstatus.LocationStatus
import utils.ActivationKeys

/**
 * An address can be delivered to once it has a title, a type and the type's details.
 */
class IsCompleteAddressUseCase @Inject constructor() {
    fun execute(address: Address): Boolean =
        !address.title.isNullOrBlank() && address.type != null && !address.typeFirstInfo.isNullOrBlank()
}

/**
 * The title shown for an address: its own, else the configured title of its kind.
 */
class GetAddressShowTitleUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    fun execute(address: Address): String = when {
        !address.title.isNullOrBlank() -> address.title!!
        address.kind == ActivationKeys.CURRENT_LOCATION_KIND -> context.getString(R.string.current_location)
        else -> AppController.AddressNamesConstants[address.kind]?.title ?: ""
    }
}

/**
 * The type of an address with its details, e.g. "Villa - 12 Palm street"; empty without a type.
 */
class GetAddressTypeDetailedMessageUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    fun execute(address: Address): String {
        val type = address.type ?: return ""
        val details = address.typeFirstInfo
        val label = context.getString(type.typeId)
        return if (details.isNullOrBlank()) label else "$label - $details"
    }
}

class LocationTextRequest(val address: Address, val status: LocationStatus?)

/**
 * The location line of an address; while the device position is looked up, the current-location
 * row shows that state instead.
 */
class GetLocationTextUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    fun execute(request: LocationTextRequest): String {
        if (request.address.kind == ActivationKeys.CURRENT_LOCATION_KIND) {
            when (request.status) {
                LocationStatus.ADDRESS_SEARCH_PROCESS -> return context.getString(R.string.find_location)
                LocationStatus.GPS_NOT_ACTIVATED -> return context.getString(R.string.gps_not_activated)
                null -> Unit
            }
        }
        return request.address.location ?: ""
    }
}
