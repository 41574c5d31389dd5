/*
 * Checks runtime permissions against the application context.
 */
package qw

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class CheckPermissionsUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    /** True when every one of the permissions is granted. */
    suspend fun areGranted(permissions: Array<String>): Boolean = permissions.all {
        // All of them must be granted; an empty array gives true.
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}
