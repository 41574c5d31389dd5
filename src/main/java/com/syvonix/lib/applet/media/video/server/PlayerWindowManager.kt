/*
 * Coordinates picture-in-picture and fullscreen playback for an applet host's activity. One
 * PlayerWindowView, created on demand full-size inside the activity's content view, hosts the
 * floating video, live-player and live-pusher windows, and three volatile fields record which
 * context of each kind is floating. Fullscreen is active while pendingFullscreenInfo is non-null.
 * startFullscreenMode saves the pre-fullscreen orientation and moves the player into the window,
 * and stopFullscreenMode restores that orientation and hands playback back to the page's player
 * found through vpcMap. Registered callbacks hear every fullscreen change, and PiP enter/leave
 * events go to the service JS bridge.
 */
package com.syvonix.lib.applet.media.video.server

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Build
import android.util.SparseArray
import android.view.Surface
import android.view.WindowManager
import android.widget.FrameLayout
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.PlayerWindowView
import com.syvonix.lib.applet.media.video.VideoPlayer2
import com.syvonix.lib.applet.media.video.VideoPlayerContainer
import com.syvonix.lib.applet.media.video.VideoPlayerUtils
import com.syvonix.lib.applet.media.video.context.VideoPlayerContext
import com.syvonix.lib.applet.media.video.pip.LivePlayerContext
import com.syvonix.lib.applet.media.video.pip.LivePusherContext
import com.syvonix.lib.applet.modules.ext.CallbackUtils
import com.syvonix.lib.applet.modules.ext.getRelativePositionTo
import com.syvonix.lib.applet.orientation.ObserverRegistry
import com.syvonix.lib.applet.orientation.ResizeableLayoutObserver
import com.syvonix.lib.applet.page.PageViewImpl
import com.syvonix.lib.applet.utils.MainThreadHandler
import org.json.JSONObject
import java.util.LinkedList

@Suppress("LocalVariableName", "ObjectPropertyName", "LateinitUsage", "MayBeConstant", "MagicNumber", "ComplexMethod", "LongMethod")
object PlayerWindowManager {

    private const val TAG = "PlayerWindowManager"

    interface OnFullscreenStateCallback {
        fun onFullscreenStateChanged(
            pageCoreId: Int,
            videoPlayer: VideoPlayer2,
            playerId: String,
            isFullscreen: Boolean,
            orientation: Int
        )
    }

    /**
     * Set by the matching start*PipMode only after the window has shown the context. Cleared by
     * close* and by stop*, except when a stop method returns early because the tracked context is
     * not PiP-active.
     */
    @Volatile
    var videoPlayerInPipMode: VideoPlayerContext? = null
    @Volatile
    var livePlayerInPipMode: LivePlayerContext? = null
    @Volatile
    var livePusherInPipMode: LivePusherContext? = null

    /**
     * Non-null exactly while fullscreen is active. Its pageId and playerId tell stopFullscreenMode
     * which page player to hand playback back to.
     */
    private var pendingFullscreenInfo: PendingFullscreenInfo? = null

    /**
     * Keyed by pageCoreId, so registering a second container with the same id replaces the first.
     */
    private val vpcMap: SparseArray<VideoPlayerContainer> = SparseArray()

    /**
     * Orientation to restore on exit. It is captured only on entry for a new page/player pair, so
     * re-entering for the same player does not overwrite it.
     */
    private var notFullscreenOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    /**
     * Kept free of duplicates by registerOnFullscreenStateCallback.
     */
    private val fullscreenStateCallbacks = LinkedList<OnFullscreenStateCallback>()

    fun closeAllPipMode(host: Host) {
        closeVideoPipMode(host)
        closeLivePlayerPipMode(host)
        closeLivePusherPipMode(host)
    }

    /**
     * The window is told to close only when a context is tracked, but the field is cleared either
     * way. The same pattern holds for the pusher and video variants below.
     */
    fun closeLivePlayerPipMode(host: Host) {
        if (null != livePlayerInPipMode) {
            obtainPlayerWindow(host).closeLivePlayer()
        }
        livePlayerInPipMode = null
    }

    fun closeLivePusherPipMode(host: Host) {
        if (null != livePusherInPipMode) {
            obtainPlayerWindow(host).closeLivePusher()
        }
        livePusherInPipMode = null
    }

    fun closeVideoPipMode(host: Host) {
        if (null != videoPlayerInPipMode) {
            obtainPlayerWindow(host).closeVideo()
        }
        videoPlayerInPipMode = null
    }

    fun isInFullscreenMode(): Boolean {
        return null != pendingFullscreenInfo
    }

    /**
     * Asks the window what it is showing rather than reading the tracked fields. Each query may
     * create and attach the window as a side effect of obtainPlayerWindow.
     */
    fun isInPipMode(host: Host): Boolean {
        return isVideoInPipMode(host)
                || isLivePlayerInPipMode(host)
                || isLivePusherInPipMode(host)
    }

    fun isInFullscreenMode(pageId: Int, playerId: String): Boolean {
        return isInFullscreenMode() && pendingFullscreenInfo?.pageId == pageId && pendingFullscreenInfo?.playerId == playerId
    }

    fun isLivePlayerInPipMode(host: Host): Boolean {
        return obtainPlayerWindow(host).isLivePlayerShowing()
    }

    fun isLivePusherInPipMode(host: Host): Boolean {
        return obtainPlayerWindow(host).isLivePusherShowing()
    }

    fun isVideoInPipMode(host: Host): Boolean {
        return obtainPlayerWindow(host).isVideoShowing()
    }

    /**
     * Only "switchTab" has an effect; any other type is ignored. The video context is also paused,
     * while the live contexts are only marked popped.
     */
    fun keepPipMode(type: String) {
        if ("switchTab" == type) {
            videoPlayerInPipMode?.setPopped(true)
            videoPlayerInPipMode?.pause()
            livePlayerInPipMode?.setPopped(true)
            livePusherInPipMode?.setPopped(true)
        }
    }

    /**
     * With org.json, putting a null nativeViewId removes the key, so the payload then carries only
     * "type".
     */
    fun liveComponentNotifyEnterOrLeave(host: Host, nativeViewId: String?, isStart: Boolean) {
        val json = JSONObject().apply {
            put("type", if (isStart) "enter" else "leave")
            put("nativeViewId", nativeViewId)
        }
        host.sendToServiceJSBridge(
            "liveComponentPictureInPictureStatus",
            json.toString(),
            0,
            null
        )
    }

    /**
     * Looks the window up by its fixed id under android.R.id.content and creates it only if
     * absent. Repeated calls therefore return the same view, added with MATCH_PARENT (-1) in both
     * dimensions.
     */
    fun obtainPlayerWindow(host: Host): PlayerWindowView {
        val decorView = host.activity.findViewById<FrameLayout>(android.R.id.content)
        var playerWindow = decorView.findViewById<PlayerWindowView>(R.id.fin_applet_player_window)
        if (null == playerWindow) {
            playerWindow = PlayerWindowView(host).apply {
                this.id = R.id.fin_applet_player_window
            }
            decorView.addView(playerWindow, FrameLayout.LayoutParams(-1, -1))
        }
        return playerWindow
    }

    fun pipViewScreenChange(host: Host) {
        if (null != videoPlayerInPipMode) {
            obtainPlayerWindow(host).onScreenChanged()
        }
    }

    fun registerOnFullscreenStateCallback(callback: OnFullscreenStateCallback) {
        if (fullscreenStateCallbacks.contains(callback)) {
            return
        }
        fullscreenStateCallbacks.add(callback)
    }

    fun registerVideoPlayerContainer(vpc: VideoPlayerContainer) {
        vpcMap.put(vpc.pageCoreId, vpc)
    }

    /**
     * Example: a portrait activity enters with direction 90, so portrait is saved and landscape
     * requested. A second call for the same player with -90 keeps portrait as the restore target,
     * while the new PendingFullscreenInfo records landscape as old_orientation.
     */
    fun startFullscreenMode(host: Host, pageId: Int, playerId: String, direction: Int = -1) {
        val activity = host.activity
        if (!isInFullscreenMode(pageId, playerId)) {
            notFullscreenOrientation = activity.requestedOrientation
        }
        val old_orientation = activity.requestedOrientation
        val old_sui = activity.window.decorView.systemUiVisibility
        // Cutout mode exists only from API 28 (P); older devices record the default mode.
        val old_cutout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.window.attributes.layoutInDisplayCutoutMode
        } else {
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
        }
        // Set before the asynchronous context lookup, so isInFullscreenMode is already true while
        // the block below is still pending.
        pendingFullscreenInfo =
                PendingFullscreenInfo(pageId, playerId, true, old_orientation, old_sui, old_cutout)

        // The block runs with the player context as its receiver, so resolveOrientation(this),
        // getVideoView and attachVideoPlayer all act on that context.
        PlayerServiceManager.obtainPlayerContext(
            host.appId,
            pageId,
            playerId
        ) {
            val playerWindow = obtainPlayerWindow(host)
            // -1 lets the player context pick the orientation
            activity.requestedOrientation = when (direction) {
                -1 -> VideoPlayerUtils.resolveOrientation(this)
                // 90 maps to landscape, -90 to reverse landscape, and any other value, including
                // 0, to portrait.
                90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                -90 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
            val videoPlayer = playerWindow.getFullscreenVideoPlayer()

            val videoView: VideoPlayer2? = getVideoView()

            // A page player with no video view counts as not same-layer. When the window player
            // differs, both its same-layer and fullscreen flags take that value.
            val sameLayer = videoView?.isSameLayer() ?: false

            if (videoPlayer.isSameLayer() != sameLayer) {
                videoPlayer.setSameLayer(sameLayer)
                videoPlayer.setFullscreen(sameLayer)
            }

            // The window's fullscreen player is attached to the context first; the page layout
            // change is then posted so it runs after this block.
            attachVideoPlayer(videoPlayer)
            host.currentPage()?.takeIf { page ->
                page is PageViewImpl
            }?.let { page ->
                page.post {
                    (page as PageViewImpl).applyFullscreenVideoLayout()
                }
            }

            // Callbacks receive the orientation just requested above, not the previous one.
            CallbackUtils.forEach(fullscreenStateCallbacks) { callback ->
                callback.onFullscreenStateChanged(
                    pageId,
                    videoPlayer,
                    playerId,
                    true,
                    activity.requestedOrientation
                )
            }
            pipViewScreenChange(host)
        }
    }

    /**
     * Does nothing if the window already shows a live player or the context has no view, and in
     * those cases the tracked field is left unchanged.
     */
    fun startLivePlayerPipMode(livePlayerContext: LivePlayerContext, isPop: Boolean) {
        val host = livePlayerContext.host
        if (isLivePlayerInPipMode(host)) {
            return
        }
        val playerWindow = obtainPlayerWindow(host)
        livePlayerContext.getView()?.let {
            // The start rect is the view's bounds in content-view coordinates. For example, a view
            // at (10, 200) sized 300x150 gives Rect(10, 200, 310, 350).
            val rect = it.getRelativePositionTo(android.R.id.content)
                .let { point ->
                    Rect(point.x, point.y, point.x + it.width, point.y + it.height)
                }
            if (isPop) {
                livePlayerContext.setPopped(true)
            }
            liveComponentNotifyEnterOrLeave(livePlayerContext.host, livePlayerContext.nativeViewId, true)
            playerWindow.show(livePlayerContext, rect)
            // Recorded only after show, so the field never names a context the window failed to
            // reach.
            livePlayerInPipMode = livePlayerContext
        }
    }

    fun startLivePusherPipMode(livePusherContext: LivePusherContext, isPop: Boolean) {
        val host = livePusherContext.host
        if (isLivePusherInPipMode(host)) {
            return
        }
        val playerWindow = obtainPlayerWindow(host)
        livePusherContext.getView()?.let {
            val rect = it.getRelativePositionTo(android.R.id.content)
                .let { point ->
                    Rect(point.x, point.y, point.x + it.width, point.y + it.height)
                }
            if (isPop) {
                livePusherContext.setPopped(true)
            }

            liveComponentNotifyEnterOrLeave(host, livePusherContext.nativeViewId, true)
            playerWindow.show(livePusherContext, rect)
            livePusherInPipMode = livePusherContext
        }
    }

    fun startVideoPipMode(host: Host, pageId: Int, playerId: String, isPop: Boolean) {
        if (isVideoInPipMode(host)) {
            return
        }
        val playerWindow = obtainPlayerWindow(host)
        val playerContext =
            PlayerServiceManager.getPlayerContext(
                host.appId,
                pageId,
                playerId
            )

        // Requires a context for this page and player and a PiP flag matching the mask 0x1 or 0x2;
        // otherwise nothing is shown.
        if (null == playerContext || !VideoPlayerUtils.hasPipFlag(playerContext, 0x1 or 0x2)) {
            return
        }

        playerContext.getVideoView()?.let {
            val rect = it.getRelativePositionTo(android.R.id.content)
                .let { point ->
                    Rect(point.x, point.y, point.x + it.width, point.y + it.height)
                }

            // A popped video is also paused before it moves into the window.
            if (isPop) {
                playerContext.setPopped(true)
                playerContext.pause()
            }
            videoNotifyEnterOrLeave(host, playerContext, true)
            playerWindow.show(playerContext, rect)
            playerContext.setInPip(true)
            videoPlayerInPipMode = playerContext
        }
    }

    /**
     * Does nothing when fullscreen is not active. The state is cleared first, so callbacks and
     * layout code below already see isInFullscreenMode() as false.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    fun stopFullscreenMode(host: Host) {
        val activity = host.activity
        pendingFullscreenInfo?.let {
            pendingFullscreenInfo = null
            it.pendingFullscreen = false
            val videoPlayer = obtainPlayerWindow(host).getVideoPlayer()
            // Restores notFullscreenOrientation, not the oldOrientationIfNeedRotate stored in the
            // pending info.
            activity.requestedOrientation = notFullscreenOrientation

            // The context is found from the window player's page and player ids, while the page's
            // own player is found from the pending info's ids.
            val playerContext = PlayerServiceManager.getPlayerContext(
                host.appId,
                videoPlayer.pageId,
                videoPlayer.playerId
            )

            val fullscreenVideoPlayer = vpcMap.get(it.pageId)?.findVideoPlayer(it.playerId)

            // If no registered container holds the player, the context keeps its current player,
            // but it still leaves fullscreen.
            if (playerContext != null) {
                if (fullscreenVideoPlayer != null) {
                    playerContext.attachVideoPlayer(fullscreenVideoPlayer)
                }
                playerContext.setFullscreen(false)
            }

            // Exit always reports Surface.ROTATION_0 as the orientation. Without the page's own
            // player the window's is reported, so the window still leaves full screen.
            CallbackUtils.forEach(fullscreenStateCallbacks) { callback ->
                callback.onFullscreenStateChanged(
                    it.pageId,
                    fullscreenVideoPlayer ?: videoPlayer,
                    it.playerId,
                    false,
                    Surface.ROTATION_0
                )
            }

            host.currentPage()?.takeIf { page ->
                page is PageViewImpl
            }?.let { page ->
                if (page.pageCore.isVideoEmbedded()) {
                    page.pageCore.setVideoEmbeddedFullScreen(false)
                    val pageView = page as PageViewImpl
                    pageView.clearVideoViews()
                    pageView.restoreVideoLayout()
                    // The resizeable layout observer is unlocked only for an AppHost.
                    if (host is AppHost) {
                        (ObserverRegistry.obtain(
                            host
                        ) as? ResizeableLayoutObserver)?.unlock()
                    }
                }
                page.post {
                    (page as PageViewImpl).updateVideoLayout(false, false)
                }
            }

            pipViewScreenChange(host)
            // Runs last, after callbacks, the layout update and the PiP window refresh.
            playerContext?.restoreAfterFullscreen()
        }
    }

    /**
     * If the tracked context is not PiP-active, this returns early and the field stays set.
     * stopPip is called on the argument, which may be null or differ from the tracked context.
     */
    fun stopLivePlayerPipMode(host: Host, livePlayerContext: LivePlayerContext? = null) {
        livePlayerInPipMode?.let {
            if (!it.isPipActive()) {
                return
            }

            val playerWindow = obtainPlayerWindow(host)
            playerWindow.hideLivePlayer()
            liveComponentNotifyEnterOrLeave(host, it.nativeViewId, false)
            livePlayerContext?.stopPip()
        }
        livePlayerInPipMode = null
    }

    fun stopLivePusherPipMode(host: Host, livePusherContext: LivePusherContext, immediate: Boolean) {
        // A non-immediate stop re-enters itself 500 ms later with immediate set, using the pusher
        // context's own host.
        if (!immediate) {
            MainThreadHandler.get().postDelayed({
                stopLivePusherPipMode(livePusherContext.host, livePusherContext, true)
            }, 500)
            return
        }
        livePusherInPipMode?.let {
            if (!it.isPipActive()) {
                return
            }

            val playerWindow = obtainPlayerWindow(host)
            playerWindow.hideLivePusher()
            liveComponentNotifyEnterOrLeave(it.host, it.nativeViewId, false)
            // The pusher is released now and resumed 800 ms later on the main thread.
            livePusherContext.release()
            MainThreadHandler.get().postDelayed({
                livePusherContext.resume()
            }, 800)
        }
        livePusherInPipMode = null
    }

    fun stopVideoPipMode(host: Host) {
        videoPlayerInPipMode?.let {
            if (!it.isPipActive()) {
                return
            }
            obtainPlayerWindow(host).hideVideo()
            videoNotifyEnterOrLeave(host, it, false)
            // Without a surface, the context waits for its view's next surface. It takes that
            // surface only if the same view is still its video view when the surface arrives.
            if (!it.hasSurface()) {
                it.getVideoView()?.let { view ->
                    view.onSurfaceAvailable { surface ->
                        if (it.getVideoView() === view) it.setSurface(surface)
                    }
                }
            }
            it.setPopped(false)
        }
        videoPlayerInPipMode = null
    }

    /**
     * Returns the same shared window as obtainPlayerWindow, creating it if needed.
     */
    fun takeControl(host: Host): PlayerWindowView {
        return obtainPlayerWindow(host)
    }

    fun unregisterOnFullscreenStateCallback(callback: OnFullscreenStateCallback) {
        if (!fullscreenStateCallbacks.contains(callback)) {
            return
        }
        fullscreenStateCallbacks.remove(callback)
    }

    fun unregisterVideoPlayerContainer(vpc: VideoPlayerContainer) {
        vpcMap.remove(vpc.pageCoreId)
    }

    /**
     * The event name embeds the context id. For example, context "abc" entering sends
     * "pictureInPictureStatus_abc_enter" with payload {"type":"enter"}.
     */
    fun videoNotifyEnterOrLeave(host: Host, pContext: VideoPlayerContext, isEnter: Boolean) {
        val json = JSONObject().apply {
            put("type", if (isEnter) "enter" else "leave")
        }
        host.sendToServiceJSBridge(
            "pictureInPictureStatus" + "_" +
                    pContext.contextId() +
                    "_" + if (isEnter) {
                "enter"
            } else {
                "leave"
            },
            json.toString(),
            0,
            null
        )
    }

    /**
     * Snapshot taken on entering fullscreen. pendingFullscreen is set false when the snapshot is
     * discarded on exit.
     */
    data class PendingFullscreenInfo(
        val pageId: Int,
        val playerId: String,
        var pendingFullscreen: Boolean,
        var oldOrientationIfNeedRotate: Int,
        val oldSystemUiVisibility: Int,
        val cutoutMode: Int
    )
}
