/*
 * Applies the configured common UI orientation to the applet's own screens. applyOrientation
 * checks the activity against a fixed set of types and then calls configOrientation.
 * configOrientation reads the orientation from the applet-process environment config, or from the
 * client config outside that process, and sets requestedOrientation only when a value is
 * configured.
 */
package com.syvonix.lib.applet.utils

import androidx.annotation.Keep
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.modules.about.AboutAppletActivity
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeLocationSettingActivity
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeManageActivity
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeSettingActivity
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.modules.feedback.BaseFeedBackActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.store.FinAppletTypeInfoActivity
import com.syvonix.lib.applet.modules.webview.WebViewActivity

object OrientationUtil {

    @Keep
    @JvmStatic
    fun configOrientation(activity: BaseActivity) {
        // -3 means no orientation is configured; only values above -2 are applied
        val orientation = if (FinAppEnv.isAppletProcess) {
            FinAppEnv.finAppConfig.uiConfig.commonUISupportOrientation
        } else {
            // A null anywhere along the client config chain gives -3, so the activity keeps its
            // current orientation.
            FinAppClient.finAppConfig?.uiConfig?.commonUISupportOrientation ?: -3
        }

        // A value of -2 or lower counts as unset, so -3 is skipped, while -1 (unspecified) or 1
        // (portrait) is written to the activity.
        if (orientation > -2) {
            activity.requestedOrientation = orientation
        }
    }

    fun applyOrientation(activity: BaseActivity) {
        if (supportsOrientation(activity)) {
            configOrientation(activity)
        }
    }

    /**
     * This is the same list of activity types that ThemeModeUtil.shouldConfig checks, and any
     * other BaseActivity is left alone.
     */
    private fun supportsOrientation(activity: BaseActivity): Boolean {
        return activity is AboutAppletActivity
                || activity is AppletScopeLocationSettingActivity
                || activity is AppletScopeManageActivity
                || activity is AppletScopeSettingActivity
                || activity is BaseFeedBackActivity
                || activity is FinAppletTypeInfoActivity
                || activity is MediaViewerActivity
                || activity is WebViewActivity
    }
}
