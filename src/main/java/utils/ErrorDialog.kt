package utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.norlaria.nanamarket.R
import sa.pellario.core.exception.Failure

/** What the dialog for a failed call says: the server's message, else the resource for the failure. */
class ErrorDialog(val message: String?, val messageRes: Int)

fun createErrorDialog(failure: Failure) = when (failure) {
    is Failure.ServerError -> ErrorDialog(failure.message, R.string.splash_error_message)
    Failure.NetworkConnection -> ErrorDialog(null, R.string.splash_network_error_message)
}

fun Context.showDialog(dialog: ErrorDialog): AlertDialog = AlertDialog.Builder(this)
    .setMessage(dialog.message ?: getString(dialog.messageRes))
    .setPositiveButton(android.R.string.ok, null)
    .show()

/** The system's settings page of this app, where a permission denied for good can be granted. */
fun Context.openAppSettings() = startActivity(
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
)
