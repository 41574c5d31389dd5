// Stand-in for Flutter's DartExecutor (io.flutter:flutter_embedding): runs no Dart code.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
