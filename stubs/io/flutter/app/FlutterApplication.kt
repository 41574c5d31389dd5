// Stand-in for Flutter's FlutterApplication (io.flutter:flutter_embedding): no Flutter runtime to start.
package io.flutter.app

import android.app.Application

open class FlutterApplication : Application()
