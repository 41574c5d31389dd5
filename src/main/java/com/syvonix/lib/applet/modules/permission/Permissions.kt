package com.syvonix.lib.applet.modules.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

private val requestKeys = AtomicInteger()

/** Whether all of [permissions] are granted. */
fun isPermissionGranted(context: Context, vararg permissions: String): Boolean =
    permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

/**
 * Asks the user for those of [permissions] not granted yet, then calls [onGranted] once all are, else
 * [onNeverAskAgain] where the user chose not to be asked again, else [onDenied].
 */
fun Activity.checkPermissions(
    vararg permissions: String,
    onGranted: () -> Unit,
    onDenied: () -> Unit,
    onNeverAskAgain: () -> Unit
) {
    if (isPermissionGranted(this, *permissions)) {
        onGranted()
        return
    }
    var launcher: ActivityResultLauncher<Array<String>>? = null
    launcher = (this as ComponentActivity).activityResultRegistry.register(
        "modules.permission#${requestKeys.incrementAndGet()}", ActivityResultContracts.RequestMultiplePermissions()
    ) {
        launcher?.unregister()
        val denied = permissions.filterNot { isPermissionGranted(this, it) }
        when {
            denied.isEmpty() -> onGranted()
            denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) } -> onNeverAskAgain()
            else -> onDenied()
        }
    }
    launcher.launch(arrayOf(*permissions))
}

/** A request for [permissions] that runs, on [go], what [onGranted] was given once all are granted. */
class PermissionsRequest(private val activity: Activity, private val permissions: Array<out String>) {

    private var granted: () -> Unit = {}

    fun onGranted(block: () -> Unit) = apply { granted = block }

    fun go() = activity.checkPermissions(*permissions, onGranted = granted, onDenied = {}, onNeverAskAgain = {})
}

fun askForPermissions(activity: Activity, vararg permissions: String) = PermissionsRequest(activity, permissions)
