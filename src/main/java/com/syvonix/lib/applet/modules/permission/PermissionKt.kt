/*
 * Checks and requests runtime permissions. isPermissionGranted tests all of them, and
 * checkPermissions asks the system through a one-off activity result launcher and routes the
 * outcome to one of its callbacks. PermissionRequester wraps that call as a builder that sets only
 * onGranted.
 */
package com.syvonix.lib.applet.modules.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.UUID

/** True when every one of the permissions is granted. */
fun isPermissionGranted(context: Context, vararg permissions: String): Boolean =
    permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

/**
 * Asks for the permissions that are not granted yet. A denial the system will not ask about again
 * goes to onNeverAskAgain (or onDisabledRequest), else to onDenied.
 */
fun Activity.checkPermissions(
    vararg permissions: String,
    onGranted: () -> Unit,
    onDenied: ((Activity) -> Unit)? = null,
    onNeverAskAgain: (() -> Unit)? = null,
    onDisabledRequest: (() -> Unit)? = null
) {
    // If all are granted already, nothing is asked and onGranted runs at once; an empty permission
    // list passes this check too.
    if (isPermissionGranted(this, *permissions)) {
        onGranted()
        return
    }
    // The activity must be a ComponentActivity, or the cast throws.
    val registry = (this as ComponentActivity).activityResultRegistry
    var launcher: ActivityResultLauncher<Array<String>>? = null
    // A random key gives each call its own registration. A registration made straight through the
    // registry is not tied to a lifecycle, so the callback unregisters it itself.
    launcher = registry.register("permissions-" + UUID.randomUUID(), ActivityResultContracts.RequestMultiplePermissions()) { results ->
        launcher?.unregister()
        // A permission counts as denied only when the result and a fresh check both say it is not
        // granted.
        val denied = permissions.filter { results[it] != true && !isPermissionGranted(this, it) }
        val neverAskAgain = onNeverAskAgain ?: onDisabledRequest
        when {
            denied.isEmpty() -> onGranted()
            // When the system would show a rationale for none of the denied permissions, the
            // denial is treated as final, provided a handler for that case was given.
            neverAskAgain != null && denied.none { ActivityCompat.shouldShowRequestPermissionRationale(this, it) } -> neverAskAgain()
            else -> onDenied?.invoke(this)
        }
    }
    launcher.launch(arrayOf(*permissions))
}

fun Activity.checkPermissions(
    permissions: Array<String>,
    onGranted: () -> Unit,
    onDenied: ((Activity) -> Unit)? = null,
    onNeverAskAgain: (() -> Unit)? = null
) = checkPermissions(*permissions, onGranted = onGranted, onDenied = onDenied, onNeverAskAgain = onNeverAskAgain)

fun askForPermissions(activity: Activity, vararg permissions: String) = PermissionRequester(activity, permissions)

class PermissionRequester(private val activity: Activity, private val permissions: Array<out String>) {

    private var granted: () -> Unit = {}

    fun onGranted(block: () -> Unit) = apply { granted = block }

    fun go() = activity.checkPermissions(*permissions, onGranted = granted)
}
