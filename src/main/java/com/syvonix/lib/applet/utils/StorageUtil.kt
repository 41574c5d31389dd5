package com.syvonix.lib.applet.utils

import android.content.Context

object StorageUtil {

    /** The folder under the app's files that holds the SDK's data. */
    @JvmStatic
    fun getSN(): String = "finapplet"

    @JvmStatic
    fun getStorageDirPath(context: Context): String = "${context.filesDir.absolutePath}/${getSN()}"
}
