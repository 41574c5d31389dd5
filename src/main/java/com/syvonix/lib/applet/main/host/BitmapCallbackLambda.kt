package com.syvonix.lib.applet.main.host

import android.graphics.Bitmap
import com.syvonix.lib.applet.ipc.FinAppBoolCallback

/**
 * Adapts capturePicture's result to the remote callback. A null bitmap is passed through
 * unchanged.
 */
class BitmapCallbackLambda(val callback: FinAppBoolCallback): (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        callback.onResult(bitmap)
    }
}
