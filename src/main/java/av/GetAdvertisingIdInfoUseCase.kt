/*
 * Reads the device's advertising id on the IO dispatcher, because the Play services call blocks
 * and must stay off the main thread. The id and its ad-tracking-limited flag come back inside an
 * Outcome.
 */
package av

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import outcome.Outcome
import outcome.outcomeOf

class AdvertisingIdInfo(val advertisingId: String, val isAdTrackingLimited: Boolean)

/** The device's advertising id from Google Play services; a Failure where there is none. */
class GetAdvertisingIdInfoUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    suspend fun execute(params: Unit): Outcome<AdvertisingIdInfo> = withContext(Dispatchers.IO) {
        outcomeOf {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // A null id throws inside outcomeOf, so an AdvertisingIdInfo is never built without an
            // id.
            AdvertisingIdInfo(info.id ?: throw IllegalStateException("No advertising id"), info.isLimitAdTrackingEnabled)
        }
    }
}
