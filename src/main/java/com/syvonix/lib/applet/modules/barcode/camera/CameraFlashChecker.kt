package com.syvonix.lib.applet.modules.barcode.camera

import android.content.Context
import android.content.pm.PackageManager

object CameraFlashChecker {

    /** Whether the device's camera has a flash to use as a flashlight. */
    fun hasFlashlight(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
}
