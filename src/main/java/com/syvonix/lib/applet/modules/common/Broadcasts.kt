package com.syvonix.lib.applet.modules.common

import android.content.Context

/** The permission the SDK's own broadcasts are received under (the manifest declares it, signature level). */
fun Context.broadcastPermission(): String = "$packageName.permission.APPLET_BROADCAST"
