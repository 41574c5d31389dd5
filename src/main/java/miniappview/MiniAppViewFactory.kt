package miniappview

import android.content.Context
import android.view.View
import com.example.nanaclientflutter.nanaclientflutter.MiniAppWebView
import com.getcapacitor.CapConfig
import hostsetup.HostSetup
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import org.json.JSONObject

/**
 * The "miniAppView" platform view: a mini-app's web view inside a Flutter screen, its bridge
 * loaded from the creation params' Capacitor config.
 */
class MiniAppViewFactory : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val webView = MiniAppWebView(HostSetup.host?.activity ?: context!!)
        val config = (args as? Map<*, *>)?.get("config") as? String
        webView.attachBridge(CapConfig(webView.context.assets, JSONObject(config ?: "{}")))
        return object : PlatformView {
            override fun getView(): View = webView

            override fun dispose() = webView.destroy()
        }
    }
}
