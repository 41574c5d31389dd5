// Stand-in for Flutter's PlatformViewsController (io.flutter:flutter_embedding).
package io.flutter.plugin.platform

class PlatformViewsController {
    val registry = PlatformViewRegistry()
}
