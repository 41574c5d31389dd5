package com.syvonix.lib.applet.ipc

import android.graphics.Bitmap

/** Takes the snapshot the applet process made for the host app. */
interface FinAppBoolCallback {

    fun onResult(bitmap: Bitmap?)
}
