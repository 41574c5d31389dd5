package flutter.miniapps

import I8.a_2
import M8.h_2
import M8.i_2

/** MiniappsPlugin */
class MiniappsPlugin: a_2, i_2.c_2 {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the plugin is detached from the Flutter Engine
  lateinit var channel : i_2

  override fun onAttachedToEngine(flutterPluginBinding: a_2.b_2) {
    channel = i_2(flutterPluginBinding.b(), "miniapps")
    channel.e(this)
  }

  override fun onMethodCall(call: h_2, result: i_2.d_2) {
    // Only getPlatformVersion is answered, with "Android " plus the release string. Any other
    // method name gets notImplemented.
    if (call.a == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: a_2.b_2) {
    // channel is lateinit, so this throws if onAttachedToEngine never ran.
    channel.e(null)
  }
}
