// Stand-in for the host app's live stream pusher (a live streaming SDK's pusher behind the SDK's ILivePusher): nothing is
// sent; starting to push to the view's url reports the state codes 1001 (connected) and 1002 (pushing), a missing url an error.
package hostviews

import android.content.Context
import android.graphics.Color
import android.view.View
import com.syvonix.lib.applet.interfaces.ILivePusher
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.model.LivePusherParams
import com.syvonix.lib.applet.model.ShowNativeViewParams

class LivePusher : ILivePusher {

    private var url: String? = null
    private var callback: ILivePusher.Callback? = null

    override fun onCreateLivePusher(
        context: Context, livePusherParams: LivePusherParams, params: ShowNativeViewParams, callback: ILivePusher.Callback
    ): View {
        this.callback = callback
        url = livePusherParams.url
        return View(context).apply { setBackgroundColor(Color.DKGRAY) }
    }

    override fun onUpdateLivePusher(context: Context, livePusherParams: LivePusherParams?, params: ShowNativeViewParams, view: View) {
        livePusherParams?.url?.let { url = it }
    }

    override fun onDestroyLivePusher(context: Context, nativeViewId: String, view: View) {}

    override fun onCreateEventHandler(context: Context, nativeViewId: String, view: View) = object : ILivePusher.EventHandler {
        private fun ok(callback: INativeView.ICallback) = callback.onSuccess(emptyMap())

        override fun livePusherStart(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            if (url.isNullOrEmpty()) {
                this@LivePusher.callback?.onError(mapOf("errCode" to -1, "errMsg" to "no url to push to"))
                return callback.onFail(emptyMap())
            }
            this@LivePusher.callback?.onStateChange(mapOf("code" to 1001, "message" to "connected to $url"))
            this@LivePusher.callback?.onStateChange(mapOf("code" to 1002, "message" to "pushing"))
            ok(callback)
        }

        override fun livePusherStop(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherPause(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherResume(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherStartPreview(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherStopPreview(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherSwitchCamera(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherToggleTorch(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherSnapshot(data: Map<String, Any?>?, callback: INativeView.ICallback) = callback.onFail(emptyMap())
        override fun livePusherSetMICVolume(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherPlayBGM(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            this@LivePusher.callback?.onBgmStart()
            ok(callback)
        }
        override fun livePusherPauseBGM(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherResumeBGM(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherStopBGM(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherSetBGMVolume(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
    }
}
