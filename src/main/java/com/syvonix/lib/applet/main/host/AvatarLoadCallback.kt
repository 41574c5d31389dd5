/*
 * Receives the avatar load result from AppHost.updateTaskDescription and reapplies the task
 * description on the UI thread, with the same label and the loaded icon.
 */
package com.syvonix.lib.applet.main.host

import android.graphics.Bitmap

import com.syvonix.lib.applet.modules.imageloader.BitmapCallback

internal class AvatarLoadCallback(
    private val host: AppHost,
    private val function: (String, Bitmap?) -> Unit,
    private val label: String
) : BitmapCallback {

    override fun onLoadSuccess(bitmap: Bitmap) {
        val runnable = Runnable {
            function(label, bitmap)
        }
        host.activity.runOnUiThread(runnable)
    }

    /**
     * On failure the icon-less description already set stays.
     */
    override fun onLoadFailure() {

    }

}
