// Stand-in for the host app's live stream pusher (a live streaming SDK's pusher behind the SDK's ILivePusher): nothing is
// sent; starting to push to the view's url reports the state codes 1001 (connected) and 1002 (pushing), a missing url an error;
// its state follows the tasks (37 pushing, 32 paused, 34 previewing).
package hostviews

import android.content.Context
import android.graphics.Color
import android.view.View
import com.syvonix.lib.applet.interfaces.ILivePusher
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.model.LivePusherParams
import com.syvonix.lib.applet.model.ShowNativeViewParams

/**
 * The pusher keeps only a state number that the tasks move between 0, 34, 37 and 32; the camera,
 * microphone, torch, volume and music calls change nothing and simply succeed.
 */
class LivePusher : ILivePusher {

    private var url: String? = null
    private var callback: ILivePusher.Callback? = null
    private val flags = HashMap<String, Boolean>()

    override var state = 0
    override var livePusherParams: LivePusherParams? = null
    override var showNativeViewParams: ShowNativeViewParams? = null

    override fun onCreateLivePusher(
        context: Context, livePusherParams: LivePusherParams, params: ShowNativeViewParams, callback: ILivePusher.Callback
    ): View {
        this.callback = callback
        this.livePusherParams = livePusherParams
        showNativeViewParams = params
        url = livePusherParams.url
        // No camera or microphone to ask for here: the pusher is ready at once.
        callback.onStateChange(mapOf("onPusherPermissionComplete" to true))
        // The view is the player's PlayerView in dark grey, so no camera preview appears on it.
        return LivePlayer.PlayerView(context).apply { setBackgroundColor(Color.DKGRAY) }
    }

    override fun onUpdateLivePusher(context: Context, livePusherParams: LivePusherParams?, params: ShowNativeViewParams, view: View) {
        livePusherParams?.url?.let { url = it }
        livePusherParams?.let { this.livePusherParams = it }
        showNativeViewParams = params
    }

    override fun getBooleanValue(key: String) = flags[key] == true

    override fun setBooleanValue(key: String, value: Boolean) {
        flags[key] = value
    }

    override fun onPagePause(isSwitchPage: Boolean) {}

    override fun onPageResume(isSwitchPage: Boolean) {}

    /**
     * Destroying leaves the state as it was; nothing here resets it to 0.
     */
    override fun onDestroyLivePusher(context: Context, nativeViewId: String, view: View) {}

    override fun onCreateEventHandler(context: Context, nativeViewId: String, view: View) = object : ILivePusher.EventHandler {
        private fun ok(callback: INativeView.ICallback) = callback.onSuccess(emptyMap())

        override fun livePusherStart(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            if (url.isNullOrEmpty()) {
                this@LivePusher.callback?.onError(mapOf("errCode" to -1, "errMsg" to "no url to push to"))
                return callback.onFail(emptyMap())
            }
            state = PUSHING
            this@LivePusher.callback?.onStateChange(mapOf("code" to 1001, "message" to "connected to $url"))
            this@LivePusher.callback?.onStateChange(mapOf("code" to 1002, "message" to "pushing"))
            ok(callback)
        }

        override fun livePusherStop(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            if (state == PUSHING || state == PAUSED) state = PREVIEWING
            ok(callback)
        }
        override fun livePusherPause(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            if (state == PUSHING) state = PAUSED
            ok(callback)
        }
        override fun livePusherResume(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            if (state == PAUSED) state = PUSHING
            ok(callback)
        }
        override fun livePusherStartPreview(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            if (state == 0) state = PREVIEWING
            ok(callback)
        }
        override fun livePusherStopPreview(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            if (state == PREVIEWING) state = 0
            ok(callback)
        }
        override fun livePusherSwitchCamera(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        override fun livePusherToggleTorch(data: Map<String, Any?>?, callback: INativeView.ICallback) = ok(callback)
        // A snapshot always fails here, since there is no picture to capture.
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

    private companion object {
        const val PAUSED = 32
        const val PREVIEWING = 34
        const val PUSHING = 37
    }
}
