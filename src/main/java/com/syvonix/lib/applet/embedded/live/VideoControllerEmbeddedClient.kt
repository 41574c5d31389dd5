/*
 * Draws the controller layer of an embedded video and routes its touches, using whichever video
 * player its shared VideoEmbeddedClients group currently holds. Each frame is cleared to
 * transparent and then rendered by that player; while no player exists, it falls back to the base
 * class drawing. Touches go to the player's controller. The surface creation time sets the 500 ms
 * settling delay in pollUntilReady.
 */
package com.syvonix.lib.applet.embedded.live

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.MotionEvent
import android.view.Surface
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.widget.embed.EmbeddedClient2
import com.syvonix.lib.applet.media.video.VideoPlayer2
import com.syvonix.lib.applet.media.video.surface.VideoSurfaceListener
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.utils.MainThreadHandler
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget

class VideoControllerEmbeddedClient(
    pageCore: PageCore,
    params: Map<String, String>,
    widget: IEmbeddedWidget,
    private val videoEmbeddedClients: VideoEmbeddedClients
) : EmbeddedClient2(pageCore, params, widget), VideoSurfaceListener {

    private var settled = false
    private var surfaceCreatedTime: Long = 0

    override fun getViewId(): String? {
        return getVideoPlayer()?.playerId
    }

    fun getVideoPlayer(): VideoPlayer2? {
        return videoEmbeddedClients.getVideoPlayerClient()?.getVideoPlayer2()
    }

    override fun drawFrame(canvas: Canvas, surface: Surface?) {
        if (getVideoPlayer() == null) {
            videoEmbeddedClients.getVideoPlayerClient()?.getVideoPlayer2()
        }
        val videoPlayer = getVideoPlayer() ?: run {
            super.drawFrame(canvas, surface)
            return
        }

        // CLEAR wipes the previous frame's pixels, so anything the player does not paint stays
        // see-through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        try {
            videoPlayer.render(canvas, surface)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSurfaceCreated(surface: Surface?) {
        super.onSurfaceCreated(surface)
        surfaceCreatedTime = System.currentTimeMillis()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event returns false before reaching the base class.
        event ?: return false
        super.onTouchEvent(event)
        // True only when a player exists and reports the touch as consumed; with no player the
        // result is false.
        return getVideoPlayer()?.isTouchConsumed() == true

    }
    override fun dispatchTouch(event: MotionEvent): Boolean {
        FLog.d(TAG, "onTouchEvent event: $event")
        val vp = getVideoPlayer()
        FLog.d(TAG, "onTouchEvent videoPlayer: $vp")

        return vp?.controller?.dispatchTouchEvent(event) ?: false
    }

    companion object {
        private const val TAG = "VideoControllerEmbeddedWC"
    }

    // Re-checks every 16 ms until 500 ms have passed since the surface was created, then releases once.
    override fun pollUntilReady() {
        // surfaceCreatedTime stays 0 until a surface is created, so a poll before that sees a huge
        // elapsed time and releases on the first call.
        if (System.currentTimeMillis() - surfaceCreatedTime > 500) {
            release()
            settled = true
        }
        if (!settled) MainThreadHandler.get().postDelayed({ pollUntilReady() }, 16)
    }

}
