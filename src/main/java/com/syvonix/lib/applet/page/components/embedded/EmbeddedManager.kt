package com.syvonix.lib.applet.page.components.embedded

import com.syvonix.lib.applet.embedded.live.LivePlayerClientManager
import com.syvonix.lib.applet.embedded.live.LivePusherEmbeddedClient
import com.syvonix.lib.applet.embedded.live.VideoEmbeddedClientsManager
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.camera.CameraEmbeddedClient
import com.syvonix.lib.applet.page.components.embed.xcomponent.XComponentEmbeddedClient
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClientFactory

/** Makes the client of each component of [pageCore] that its web view lays in its own layer, by the component's tag. */
class EmbeddedManager(private val pageCore: PageCore) : IEmbeddedWidgetClientFactory {

    private val livePlayerClientManager = LivePlayerClientManager()

    private val videoEmbeddedClientsManager = VideoEmbeddedClientsManager()

    override fun createWidgetClient(
        tagName: String?,
        params: Map<String, String>?,
        widget: IEmbeddedWidget
    ): IEmbeddedWidgetClient? = when (tagName?.lowercase()) {
        "camera" -> CameraEmbeddedClient(pageCore, params.orEmpty(), widget)
        "live-player" -> livePlayerClientManager.getOrCreateClient(pageCore, params.orEmpty(), widget)
        "xcomponent" -> XComponentEmbeddedClient(pageCore, params.orEmpty(), widget)
        "live-pusher" -> LivePusherEmbeddedClient(pageCore, params.orEmpty(), widget)
        // A page's video comes as two components of one "video-player-id": the video and its controls.
        "video-player" -> videoEmbeddedClientsManager.createVideoPlayerClient(pageCore, params.orEmpty(), widget)
            ?.apply { onDestroyed = videoEmbeddedClientsManager::removeClients }
        "video-controller" -> videoEmbeddedClientsManager.createVideoControllerClient(this, pageCore, params.orEmpty(), widget)
        else -> null
    }

    companion object {
        /** The page event a component [id] tells its results under. */
        @JvmStatic
        fun getEventName(id: String?): String = "custom_event_embedded_$id"

        /** The page event a component [id] gets the answer to its insertion under: its own event. */
        @JvmStatic
        fun getInvokeJsBridgeCallbackId(id: String?): String = getEventName(id)
    }
}
