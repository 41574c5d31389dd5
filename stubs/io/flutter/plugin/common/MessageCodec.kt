// Stand-in for Flutter's MessageCodec (io.flutter:flutter_embedding).
package io.flutter.plugin.common

interface MessageCodec<T>
