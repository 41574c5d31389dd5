// Stand-in for the host app's live stream player (a live streaming SDK's player behind the SDK's ILivePlayer): no stream
// is pulled here; playing a source reports its state codes (2001 connected, 2004 play begin, 2006 play end) to the page.
package hostviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Surface
import android.view.View
import com.syvonix.lib.applet.interfaces.ILivePlayer
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.interfaces.IRendererView
import com.syvonix.lib.applet.model.LivePlayerParams
import com.syvonix.lib.applet.model.ShowNativeViewParams
import java.io.File

/**
 * Playback is only a flag: play() reports the two start codes once until stop() clears it, and
 * nothing ever renders on the PlayerView's surface.
 */
class LivePlayer : ILivePlayer {

    private var src: String? = null
    private var callback: ILivePlayer.Callback? = null
    private var playing = false

    override fun onCreateLivePlayer(
        context: Context, livePlayerParams: LivePlayerParams, params: ShowNativeViewParams, callback: ILivePlayer.Callback
    ): View {
        this.callback = callback
        this.livePlayerParams = livePlayerParams
        showNativeViewParams = params
        src = livePlayerParams.src
        if (livePlayerParams.autoplay) play()
        return PlayerView(context).apply { setBackgroundColor(Color.BLACK) }
    }

    /** The player's view; inserted into the page's own layer, it takes the surface the web view hands it. */
    class PlayerView(context: Context) : View(context), IRendererView {
        /** The surface the player draws on, if any. */
        var target: Surface? = null
            private set

        override fun setSurface(surface: Surface) {
            target = surface
        }

        override fun destroySurface(surface: Surface) {
            if (target == surface) target = null
        }
    }

    override var livePlayerParams: LivePlayerParams? = null
    override var showNativeViewParams: ShowNativeViewParams? = null

    override fun onUpdateLivePlayer(context: Context, livePlayerParams: LivePlayerParams?, params: ShowNativeViewParams, view: View) {
        livePlayerParams?.src?.let { src = it }
        livePlayerParams?.let { this.livePlayerParams = it }
        showNativeViewParams = params
    }

    override fun onDestroyLivePlayer(context: Context, nativeViewId: String, view: View) = stop()

    private fun play(): Boolean {
        if (src.isNullOrEmpty()) return false
        if (!playing) {
            playing = true
            callback?.onStateChange(mapOf("code" to 2001, "message" to "connected to $src"))
            callback?.onStateChange(mapOf("code" to 2004, "message" to "play begin"))
        }
        return true
    }

    private fun stop() {
        if (playing) {
            playing = false
            callback?.onStateChange(mapOf("code" to 2006, "message" to "play end"))
        }
    }

    override fun onCreateEventHandler(context: Context, nativeViewId: String, view: View) = object : ILivePlayer.EventHandler {
        private fun answer(ok: Boolean, callback: INativeView.ICallback, data: Map<String, Any?> = emptyMap()) =
            if (ok) callback.onSuccess(data) else callback.onFail(data)

        override fun livePlayerPlay(data: Map<String, Any?>?, callback: INativeView.ICallback) = answer(play(), callback)
        override fun liveplayerResume(data: Map<String, Any?>?, callback: INativeView.ICallback) = answer(play(), callback)
        // Pause only clears the flag, with no state code and no 2006, so a later resume reports
        // 2001 and 2004 again.
        override fun liveplayerPause(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            playing = false
            answer(true, callback)
        }
        override fun liveplayerStop(data: Map<String, Any?>?, callback: INativeView.ICallback) = answer(true, callback).also { stop() }
        // Mute ignores its data and changes nothing; the page's callback simply succeeds.
        override fun livePlayerMute(data: Map<String, Any?>?, callback: INativeView.ICallback) = answer(true, callback)
        override fun liveplayerRequestFullScreen(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            this@LivePlayer.callback?.onFullScreenChange(mapOf("fullScreen" to true, "direction" to data?.get("direction")))
            answer(true, callback)
        }
        override fun livePlayerExitFullScreen(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            this@LivePlayer.callback?.onFullScreenChange(mapOf("fullScreen" to false))
            answer(true, callback)
        }
        override fun livePlayerExitPictureInPicture(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            this@LivePlayer.callback?.onLeavePictureInPicture()
            answer(true, callback)
        }
        override fun liveplayerSnapshot(data: Map<String, Any?>?, callback: INativeView.ICallback) {
            // The snapshot is the view drawn into a bitmap, its black background at least 1 by 1
            // pixels, not a video frame.
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File.createTempFile("snapshot", ".png", context.cacheDir)
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            answer(true, callback, mapOf("tempImagePath" to file.absolutePath, "width" to bitmap.width, "height" to bitmap.height))
        }
    }
}
