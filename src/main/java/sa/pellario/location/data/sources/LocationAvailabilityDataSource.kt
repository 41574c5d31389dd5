/*
 * Reports whether the GPS provider is enabled as a flow. Each collection registers a receiver for
 * provider-change broadcasts and first emits the current state. Repeated equal values are dropped,
 * and the receiver is unregistered when collection ends.
 */
package sa.pellario.location.data.sources

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import iw.LocationAvailability
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onStart

internal class LocationAvailabilityDataSource @Inject constructor(
    private val context: Context,
    private val locationManager: LocationManager
) : LocationAvailability {

    override val locationServiceAvailabilityFlow: Flow<Boolean>
        get() = callbackFlow {
            val gpsSwitchStateReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (LocationManager.PROVIDERS_CHANGED_ACTION == intent?.action) {
                        // trySend does not suspend, so it can be called from the broadcast
                        // callback; its result is ignored.
                        trySend(isGpsEnabled())
                    }
                }
            }
            context.registerReceiver(
                gpsSwitchStateReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
            )

            // Keeps the flow open until the collector cancels, then unregisters the receiver.
            awaitClose { context.unregisterReceiver(gpsSwitchStateReceiver) }
        }.onStart { emit(isGpsEnabled()) }.distinctUntilChanged()

    /**
     * Only the GPS provider is checked; other providers changing state still trigger a re-check of
     * GPS alone.
     */
    private fun isGpsEnabled(): Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
}
