/*
 * Turns the app's own location request and callback into fused location updates.
 * FusedLocationProvider wraps each app callback in a Play services callback that converts every
 * result's last location into a NanaLocation. It keeps that pair in a map so the same app callback
 * can unregister it later. Requesting again with an already registered callback first drops its
 * earlier registration, so each callback has at most one.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.norlaria.nanamarket.nanalocation.NanaLocation

/** How often updates are wanted, in milliseconds. */
class LocationRequest(val interval: Long, val fastestInterval: Long)

/**
 * Receives null when a result carries no last location.
 */
fun interface LocationCallback {
    fun onLocationChanged(location: NanaLocation?)
}

interface LocationProvider {
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper)
    fun removeLocationUpdates(callback: LocationCallback)
}

/**
 * Updates from Google's fused location provider.
 */
class FusedLocationProvider(context: Context) : LocationProvider {

    private val client = LocationServices.getFusedLocationProviderClient(context)
    /**
     * Keyed by the app callback. The value is the wrapper handed to the client, which is needed
     * because the client removes by that wrapper, not by the app callback.
     */
    private val registered = HashMap<LocationCallback, com.google.android.gms.location.LocationCallback>()

    /**
     * Location permission is not checked here, so callers are expected to have it granted before
     * requesting.
     */
    @SuppressLint("MissingPermission")
    override fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        val fused = object : com.google.android.gms.location.LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                val last = result.lastLocation
                callback.onLocationChanged(last?.let { NanaLocation(it.latitude, it.longitude, it.accuracy) })
            }
        }
        // Removing any earlier wrapper first matters: otherwise the old wrapper would stay
        // registered with the client, lose its map entry and keep delivering alongside the new
        // one.
        removeLocationUpdates(callback)
        registered[callback] = fused
        // interval is the wanted update interval and fastestInterval the shortest gap allowed
        // between updates, both in milliseconds, at high-accuracy priority.
        val gmsRequest = com.google.android.gms.location.LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, request.interval)
            .setMinUpdateIntervalMillis(request.fastestInterval)
            .build()
        client.requestLocationUpdates(gmsRequest, fused, looper)
    }

    override fun removeLocationUpdates(callback: LocationCallback) {
        // Does nothing for a callback that was never registered or was already removed.
        registered.remove(callback)?.let { client.removeLocationUpdates(it) }
    }
}
