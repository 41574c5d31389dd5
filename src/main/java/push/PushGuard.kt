package push

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/** Where Google Play services run, Firebase delivers the pushes, and Huawei's service skips its own. */
object PushGuard {
    @JvmStatic
    fun shouldSkip(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}
