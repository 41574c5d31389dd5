package com.syvonix.lib.applet.modules.common

import android.content.Context
import com.syvonix.lib.applet.utils.SharedPrefsUtils
import java.util.UUID

/** The device as the SDK names it: an id made once and kept. */
class DeviceManager(context: Context) {

    private var storedId: String by SharedPrefsUtils(context, "deviceId", "")

    fun getDeviceId(): String = storedId.ifEmpty { UUID.randomUUID().toString().also { storedId = it } }
}

/** The device's Android version, such as "14". */
fun getAndroidSystemVersion(): String = android.os.Build.VERSION.RELEASE ?: ""
