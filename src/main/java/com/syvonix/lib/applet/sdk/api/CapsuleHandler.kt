/*
 * Capsule button hooks with empty defaults. onCloseButtonClick and onMoreButtonClick receive
 * helper objects that wrap the host, so an override acts on the host by calling their methods.
 */
package com.syvonix.lib.applet.sdk.api

import android.content.Context
import android.graphics.Bitmap
import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.page.PageView
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem

open class CapsuleHandler {
    open fun onRegisteredMoreMenuItemClicked(context: Context, appId: String, path: String, menuItemId: String, appInfo: String?, bitmap: Bitmap?, callback: IAppletHandler.IAppletCallback) {
        //just for override
    }

    open fun getRegisteredMoreMenuItems(context: Context, appId: String): List<MoreMenuItem>? {
        return null
    }

    open fun onCloseButtonClick(context: Context, appId:String,handler: CloseButtonClickHandler) {
        //just for override
    }
    open fun onMoreButtonClick(context: Context, appId:String,handler: MoreButtonClickHandler) {
        //just for override
    }

    class MoreButtonClickHandler(private val host: Host) {
        fun changeDefaultMoreMenuVisibility() {
            // Offline web hosts refresh the applet view; other hosts toggle the more menu on the
            // current page. A failed cast in either branch skips the call silently.
            if (host.finAppInfo.isOfflineWeb) {
                (host as? AppHost)?.appletView?.refresh()
            } else {
                (host.currentPage() as? PageView)?.toggleMoreMenu()
            }
        }
    }

    class CloseButtonClickHandler(private val appHost: AppHost) {
        fun closeApplet() {
            appHost.notifyCloseButtonClicked()
        }
    }
}
