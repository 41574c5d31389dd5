package com.norlaria.nanamarket.map

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.norlaria.nanamarket.address.view.GoogleAddressMapsActivity
import com.norlaria.nanamarket.address.view.HuaweiAddressMapsActivity
import permissions.dispatcher.PermissionRequest

/**
 * Runs the map screen's location start (AddressMapsActivity.enableMyLocation,
 * GoogleAddressMapsActivity.restartLocationTracking, HuaweiAddressMapsActivity.resetLocationListener)
 * once location permission is granted, asking for it first when needed; the Huawei screen first
 * explains why where the platform says so.
 */
object PermissionHelper {

    /**
     * Every request from this object uses this code, and onResult ignores results for any other
     * code.
     */
    private const val REQUEST_ENABLE_MY_LOCATION = 11
    /**
     * Fine and coarse location are always checked and requested together.
     */
    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Starts location at once when both permissions are held; otherwise the grant comes back
     * through the matching onRequestPermissionsResult.
     */
    fun enableMyLocationWithPermissionCheck(activity: AddressMapsActivity) =
        withPermission(activity) { activity.enableMyLocation() }

    fun enableMyLocationWithPermissionCheck(activity: GoogleAddressMapsActivity) =
        withPermission(activity) { activity.restartLocationTracking() }

    /**
     * Each screen forwards its result here so the same start action runs after a grant.
     */
    fun onRequestPermissionsResult(activity: AddressMapsActivity, requestCode: Int, grantResults: IntArray) =
        onResult(requestCode, grantResults) { activity.enableMyLocation() }

    fun onRequestPermissionsResult(activity: GoogleAddressMapsActivity, requestCode: Int, grantResults: IntArray) =
        onResult(requestCode, grantResults) { activity.restartLocationTracking() }

    fun enableMyLocationWithPermissionCheck(activity: HuaweiAddressMapsActivity) {
        // True when the platform suggests an explanation, typically after an earlier denial; one
        // permission is enough to show the dialog.
        if (PERMISSIONS.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            activity.showLocationPermissionDialog(object : PermissionRequest {
                // Asks without re-checking; the answer arrives through onRequestPermissionsResult
                // with the same request code.
                override fun proceed() = ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_ENABLE_MY_LOCATION)
                // Declining leaves location off, and nothing is requested.
                override fun cancel() {}
            })
        } else {
            withPermission(activity) { activity.resetLocationListener() }
        }
    }

    fun onRequestPermissionsResult(activity: HuaweiAddressMapsActivity, requestCode: Int, grantResults: IntArray) =
        onResult(requestCode, grantResults) { activity.resetLocationListener() }

    private fun withPermission(activity: Activity, enable: () -> Unit) {
        // A grant of only one of the two still leads to a request for both.
        if (PERMISSIONS.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            enable()
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_ENABLE_MY_LOCATION)
        }
    }

    /**
     * Runs enable only for this object's request code when every entry is granted.
     */
    private fun onResult(requestCode: Int, grantResults: IntArray, enable: () -> Unit) {
        // An interrupted request delivers an empty grantResults array, which counts as not
        // granted.
        if (requestCode == REQUEST_ENABLE_MY_LOCATION && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            enable()
        }
    }
}
