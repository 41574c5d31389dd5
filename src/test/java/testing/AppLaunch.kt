package testing

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What Android does before the app's first screen: the manifest's providers start (androidx.startup's
 * initializers; Robolectric makes them only on first use). The user has answered the notification
 * prompt the splash asks first. Returns the manifest's MAIN/LAUNCHER intent.
 */
fun launcherIntent(): Intent {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
    }
    return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
}
