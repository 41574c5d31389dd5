// Stand-in for Flutter's plugin-side PluginRegistry (io.flutter:flutter_embedding): the activity result listener.
package io.flutter.plugin.common

import android.content.Intent

interface PluginRegistry {
    fun interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }
}
