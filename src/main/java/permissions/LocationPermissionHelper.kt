/*
 * Checks and asks for location access and opens the system location settings, for callers holding
 * an activity, a fragment or only a context. Permission answers reach the caller's
 * onRequestPermissionsResult under the code used. The activity variant always uses
 * LOCATION_REQUEST_CODE.
 */
package permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object LocationPermissionHelper {

    /**
     * Fine and coarse are asked for together, so a user who grants only coarse still passes
     * hasLocationPermission.
     */
    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /** Fine or coarse location is enough. */
    fun hasLocationPermission(context: Context): Boolean = PERMISSIONS.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location counts as on when either GPS or the network provider is enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun openLocationSettings(context: Context) {
        // The new-task flag lets this start from a context that is not an activity.
        context.startActivity(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    @Suppress("DEPRECATION")
    fun requestLocationPermission(fragment: Fragment, requestCode: Int) {
        // The answer goes to the fragment's own onRequestPermissionsResult, under the caller's
        // code.
        fragment.requestPermissions(PERMISSIONS, requestCode)
    }

    /** The code the address screens read the permission answer under. */
    const val LOCATION_REQUEST_CODE = 34

    /**
     * The answer arrives under LOCATION_REQUEST_CODE, which is 34.
     */
    fun requestLocationPermission(activity: Activity) =
        ActivityCompat.requestPermissions(activity, PERMISSIONS, LOCATION_REQUEST_CODE)

    /** Opens the location settings; the screen hears back under requestCode. */
    @Suppress("DEPRECATION")
    fun requestEnableLocation(activity: Activity, requestCode: Int) =
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
}
