package com.syvonix.lib.applet.media.video

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.context.VideoPlayerContext
import com.syvonix.lib.applet.media.video.pip.LivePlayerContext
import com.syvonix.lib.applet.media.video.pip.LivePusherContext
import com.syvonix.lib.applet.media.video.pip.PipLivePlayerView
import com.syvonix.lib.applet.media.video.pip.PipLivePusherView
import com.syvonix.lib.applet.media.video.server.PlayerWindowManager

/**
 * The window over the applet's content (PlayerWindowManager adds one per activity): a video, live player or pusher
 * in picture-in-picture, each where its page showed it, and the full-screen video over everything.
 */
@SuppressLint("ViewConstructor")
class PlayerWindowView(private val host: Host) : FrameLayout(host.activity), PlayerWindowManager.OnFullscreenStateCallback {

    private var pipLivePlayerView: PipLivePlayerView? = null
    private var pipLivePusherView: PipLivePusherView? = null

    /** The window's one video view, small in picture-in-picture or filling the window in full screen. */
    private val windowPlayer by lazy { VideoPlayer2(context) }
    private var videoShowing = false
    private var videoRect: Rect? = null

    fun show(context: LivePlayerContext, rect: Rect) {
        hideLivePlayer()
        val view = PipLivePlayerView(host)
        view.setOnInternalClose { removePipView(view) }
        addView(view, rect.toLayoutParams())
        pipLivePlayerView = view
        view.attachPipPlayer(context)
    }

    fun show(context: LivePusherContext, rect: Rect) {
        hideLivePusher()
        val view = PipLivePusherView(host)
        view.setOnInternalClose { removePipView(view) }
        addView(view, rect.toLayoutParams())
        pipLivePusherView = view
        view.attachPipPusher(context)
    }

    fun show(context: VideoPlayerContext, rect: Rect) {
        context.attachVideoPlayer(windowPlayer)
        videoRect = rect
        placeVideoPlayer(rect.toLayoutParams())
        videoShowing = true
    }

    fun isLivePlayerShowing(): Boolean = pipLivePlayerView != null

    fun isLivePusherShowing(): Boolean = pipLivePusherView != null

    fun isVideoShowing(): Boolean = videoShowing

    fun hideLivePlayer() {
        pipLivePlayerView?.let {
            it.detachPipPlayer()
            removePipView(it)
        }
    }

    fun hideLivePusher() {
        pipLivePusherView?.let {
            it.detachPipPusher()
            removePipView(it)
        }
    }

    fun hideVideo() {
        videoShowing = false
        videoRect = null
        removeView(windowPlayer)
    }

    /** Closes the live player's window from the app's side: as its close button does. */
    fun closeLivePlayer() {
        pipLivePlayerView?.closePipPlayer()
    }

    fun closeLivePusher() {
        pipLivePusherView?.closePipPusher()
    }

    /** Closes the video's window: the video leaves picture-in-picture paused. */
    fun closeVideo() {
        PlayerWindowManager.videoPlayerInPipMode?.let {
            PlayerWindowManager.videoNotifyEnterOrLeave(host, it, false)
            it.setInPip(false)
            it.pause()
        }
        hideVideo()
    }

    /** The screen turned: the video's window stays inside it. */
    fun onScreenChanged() {
        val rect = videoRect ?: return
        post {
            val left = rect.left.coerceIn(0, (width - rect.width()).coerceAtLeast(0))
            val top = rect.top.coerceIn(0, (height - rect.height()).coerceAtLeast(0))
            placeVideoPlayer(Rect(left, top, left + rect.width(), top + rect.height()).toLayoutParams())
        }
    }

    /** The window's video view, filling the window for a full-screen video. */
    fun getFullscreenVideoPlayer(): VideoPlayer2 {
        placeVideoPlayer(LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        return windowPlayer
    }

    fun getVideoPlayer(): VideoPlayer2 = windowPlayer

    override fun onFullscreenStateChanged(
        pageCoreId: Int,
        videoPlayer: VideoPlayer2,
        playerId: String,
        isFullscreen: Boolean,
        orientation: Int
    ) {
        // Back on its page, the video leaves the window (or goes back to its picture-in-picture place).
        if (!isFullscreen) {
            videoRect?.let { placeVideoPlayer(it.toLayoutParams()) } ?: removeView(windowPlayer)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        PlayerWindowManager.registerOnFullscreenStateCallback(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        PlayerWindowManager.unregisterOnFullscreenStateCallback(this)
    }

    private fun placeVideoPlayer(params: LayoutParams) {
        if (windowPlayer.parent === this) {
            windowPlayer.layoutParams = params
        } else {
            addView(windowPlayer, params)
        }
    }

    private fun removePipView(view: View) {
        removeView(view)
        if (view === pipLivePlayerView) pipLivePlayerView = null
        if (view === pipLivePusherView) pipLivePusherView = null
    }

    private fun Rect.toLayoutParams(): LayoutParams {
        val rect = this
        return LayoutParams(rect.width(), rect.height()).apply {
            leftMargin = rect.left
            topMargin = rect.top
        }
    }
}
