/*
 * Supplies the fused provider, built on the application context rather than the caller's.
 */
package locationfactory

import android.content.Context
import location.FusedLocationProvider
import location.LocationProvider

object LocationProviderFactory {
    fun create(context: Context): LocationProvider = FusedLocationProvider(context.applicationContext)
}
