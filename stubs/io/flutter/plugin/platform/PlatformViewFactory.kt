// Stand-in for Flutter's PlatformViewFactory (io.flutter:flutter_embedding).
package io.flutter.plugin.platform

import android.content.Context

abstract class PlatformViewFactory {
    abstract fun create(context: Context?, viewId: Int, args: Any?): PlatformView
}
