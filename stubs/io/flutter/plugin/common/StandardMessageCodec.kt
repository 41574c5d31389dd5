// Stand-in for Flutter's StandardMessageCodec (io.flutter:flutter_embedding).
package io.flutter.plugin.common

open class StandardMessageCodec : MessageCodec<Any?> {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}
