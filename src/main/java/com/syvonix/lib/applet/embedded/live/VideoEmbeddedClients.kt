package com.syvonix.lib.applet.embedded.live

import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidgetClient

/** The clients of one page video ("video-player-id"): its player's and its controls'. */
class VideoEmbeddedClients {

    private val clients = mutableListOf<IEmbeddedWidgetClient>()

    fun addClient(client: IEmbeddedWidgetClient) {
        clients += client
    }

    /** The video's player client, the latest where the page inserted it more than once. */
    fun getVideoPlayerClient(): VideoPlayerEmbeddedClient? = clients.filterIsInstance<VideoPlayerEmbeddedClient>().lastOrNull()
}
