package com.syvonix.lib.applet.main.host

import android.graphics.BitmapFactory
import com.syvonix.lib.applet.ipc.FinAppBoolCallback

/**
 * Adapts capturePicture's result (a snapshot file's path) to the remote callback. A null path is
 * passed on as a null bitmap.
 */
class BitmapCallbackLambda(val callback: FinAppBoolCallback): (String?) -> Unit {
    override fun invoke(path: String?) {
        callback.onResult(path?.let { BitmapFactory.decodeFile(it) })
    }
}
