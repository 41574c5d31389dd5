package com.syvonix.lib.applet.embedded.live

import android.view.Surface
import com.syvonix.lib.applet.media.video.VideoPlayer2
import com.syvonix.lib.applet.media.video.context.VideoPlayerContext
import com.syvonix.lib.applet.media.video.server.PlayerServiceManager
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.components.embedded.EmbeddedClient
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget
import org.json.JSONException
import org.json.JSONObject

/**
 * The player of a page's video ("video-player-id") that the page's web view lays in its own layer: it gets
 * the video's player from the SDK's player service and has it draw the video on the surface the web view
 * hands over. The video's controls client, in the same [VideoEmbeddedClients] group, draws and works the
 * controls of its [VideoPlayer2].
 */
class VideoPlayerEmbeddedClient(
    pageCore: PageCore,
    params: Map<String, String>,
    widget: IEmbeddedWidget,
    clients: VideoEmbeddedClients
) : EmbeddedClient(pageCore, params, widget) {

    private val videoPlayerId = params["video-player-id"].orEmpty()

    private var videoPlayer2: VideoPlayer2? = null

    private var playerContext: VideoPlayerContext? = null

    private var surface: Surface? = null

    /** Told the video's id once the page has taken the video away. */
    var onDestroyed: ((String) -> Unit)? = null

    init {
        initVideoPlayer()
    }

    fun getVideoPlayer2(): VideoPlayer2? = videoPlayer2

    override fun getViewId(): String = videoPlayerId

    private fun initVideoPlayer() {
        FLog.d(TAG, "initVideoPlayer   params=$params ")
        // Missing or unreadable data ({"src", "title", "autoplay"}) leaves the video without a player.
        val data = try {
            JSONObject(params["data"] ?: return)
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        pageCore.activity.runOnUiThread {
            val view = VideoPlayer2(pageCore.activity).apply { setSameLayer(true) }
            videoPlayer2 = view
            PlayerServiceManager.createPlayerContext(pageCore.host, pageCore.pageCoreId, videoPlayerId) { context ->
                playerContext = context
                context.reportEventsTo(pageCore)
                context.attachVideoPlayer(view)
                applySurface()
                context.setDataSource(data.optString("src"), data.optString("title", null), data.optBoolean("autoplay"))
            }
        }
    }

    override fun onSurfaceCreated(surface: Surface?) {
        super.onSurfaceCreated(surface)
        if (surface == null) return
        this.surface = surface
        pageCore.activity.runOnUiThread { applySurface() }
    }

    /** Needs both the player and the surface: whichever comes second puts the video on the surface. */
    private fun applySurface() {
        val context = playerContext ?: return
        context.setSurface(surface ?: return)
    }

    override fun onDestroy() {
        super.onDestroy()
        PlayerServiceManager.destroyPlayerContext(pageCore.host.appId, pageCore.pageCoreId, videoPlayerId)
        onDestroyed?.invoke(videoPlayerId)
    }

    companion object {
        private const val TAG = "VideoPlayerEmbeddedClient"
    }
}
