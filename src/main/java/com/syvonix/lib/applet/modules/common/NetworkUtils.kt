/*
 * Reads the active connection from ConnectivityManager and names it as a short network type.
 * Mobile connections are split by their radio subtype.
 */
package com.syvonix.lib.applet.modules.common

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtils {

    /** The active network: "none", "wifi", "2g" to "5g", or "unknown". */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): String? {
        // A missing service or no active network leaves info null, which the first branch reports
        // as "none".
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            // A connection that is neither wifi nor mobile, such as ethernet, gives "unknown".
            info.type != ConnectivityManager.TYPE_MOBILE -> "unknown"
            else -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "2g"
                TelephonyManager.NETWORK_TYPE_LTE -> "4g"
                TelephonyManager.NETWORK_TYPE_NR -> "5g"
                // Any subtype not listed here, such as UMTS or HSPA, falls through to "3g".
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> "unknown"
                else -> "3g"
            }
        }
    }
}
