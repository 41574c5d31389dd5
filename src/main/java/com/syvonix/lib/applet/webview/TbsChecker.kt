/*
 * Decides whether the X5 engine from the Tencent TBS SDK can be used. It checks two disable flags,
 * then checks by reflection that the SDK's WebView class is present, then requires a positive
 * installed engine version.
 */
package com.syvonix.lib.applet.webview

import android.content.Context

import com.syvonix.lib.applet.modules.log.FLog
import com.tencent.smtt.sdk.QbSdk

object TbsChecker {

    /**
     * 检测是否存在腾讯 X5 WebView 内核相关 API
     */
    fun isTbsAvailable(): Boolean {
        return try {
            // If the SDK class is missing from the classpath, forName throws
            // ClassNotFoundException, which is caught and yields false.
            Class.forName("com.tencent.smtt.sdk.WebView")
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A null flag counts as not disabled; only an explicit true rules X5 out.
     */
    fun canUseTbsWithX5(context: Context, disableByConfig: Boolean?, disableByInfo: Boolean?): Boolean {
        if (disableByConfig == true) {
            return false
        }
        if (disableByInfo == true) {
            return false
        }
        if (!isTbsAvailable()) {
            return false
        }
        val tbsVersion = QbSdk.getTbsVersion(context)
        // A version of zero or below is logged and rejected.
        if (tbsVersion <= 0) {
            FLog.d("TbsChecker", "canUseTbsWithX5:false tbsVersion:${tbsVersion}")
            return false
        }

        return true
    }
}
