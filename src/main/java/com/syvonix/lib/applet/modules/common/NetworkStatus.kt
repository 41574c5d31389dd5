package com.syvonix.lib.applet.modules.common

import android.content.Context
import org.json.JSONObject

/** The active network's type: "none", "wifi", "2g" to "5g", or "unknown". */
fun getNetworkStatus(context: Context): String = NetworkUtils.getNetworkType(context) ?: "unknown"

/** What an applet is told of a network of [networkType]: its type, whether it is connected, and whether it is weak (2g). */
fun getWeakNetworkInfo(networkType: String): JSONObject = JSONObject()
    .put("networkType", networkType)
    .put("isConnected", networkType != "none")
    .put("weakNet", networkType == "2g")
