package iw

import kotlinx.coroutines.flow.Flow

/** Whether the device's location service is on, now and at each change. */
interface LocationAvailability {
    val locationServiceAvailabilityFlow: Flow<Boolean>
}
