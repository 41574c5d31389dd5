package mw

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import location.LocationRequest
import lw.LocationAvailability

/**
 * Whether location is on now and each time the user turns it on or off.
 */
class GetLocationAvailabilityAndUpdatesFlowUseCase @Inject constructor(
    private val locationAvailability: iw.LocationAvailability
) {
    fun observe(request: LocationRequest): Flow<LocationAvailability> =
        locationAvailability.locationServiceAvailabilityFlow
            .map<Boolean, LocationAvailability> { if (it) LocationAvailability.Enabled else LocationAvailability.Disabled }
            .catch { emit(LocationAvailability.Failure(it)) }
}
