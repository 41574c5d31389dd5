package callbacks

import android.graphics.Bitmap

/** Takes a tap on a more-menu item that the host app registered for an applet's page. */
fun interface MoreMenuItemCallback {
    fun invoke(appId: String, path: String, menuId: String, appInfo: String, bitmap: Bitmap?)
}
