package com.norlaria.nanamarket.map

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runs AddressMapsActivity.enableMyLocation once location permission is granted, asking for it
 * first when needed.
 */
object PermissionHelper {

    private const val REQUEST_ENABLE_MY_LOCATION = 11
    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun enableMyLocationWithPermissionCheck(activity: AddressMapsActivity) {
        if (PERMISSIONS.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            activity.enableMyLocation()
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_ENABLE_MY_LOCATION)
        }
    }

    fun onRequestPermissionsResult(activity: AddressMapsActivity, requestCode: Int, grantResults: IntArray) {
        if (requestCode == REQUEST_ENABLE_MY_LOCATION && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            activity.enableMyLocation()
        }
    }
}
