// Stand-in for Flutter's PlatformViewRegistry (io.flutter:flutter_embedding): keeps the factories by view type.
package io.flutter.plugin.platform

class PlatformViewRegistry internal constructor() {
    private val factories = HashMap<String, PlatformViewFactory>()

    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewTypeId, factory) == null
}
