package mw

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import location.LocationRequest
import lw.LocationAvailability
import permissions.LocationPermissionHelper

/**
 * Whether location is on now and each time the user turns it on or off.
 */
class GetLocationAvailabilityAndUpdatesFlowUseCase @Inject constructor(
    @ApplicationContext private val context: Context
) {
    fun observe(request: LocationRequest): Flow<LocationAvailability> = callbackFlow {
        fun current(): LocationAvailability =
            try {
                if (LocationPermissionHelper.isLocationEnabled(context)) LocationAvailability.Enabled
                else LocationAvailability.Disabled
            } catch (e: Exception) {
                LocationAvailability.Failure(e)
            }

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                trySend(current())
            }
        }
        context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        trySend(current())
        awaitClose { context.unregisterReceiver(receiver) }
    }.distinctUntilChanged { old, new -> old === new }
}
