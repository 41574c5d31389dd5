/*
 * Groups the player and controller embedded clients of one video by their "video-player-id"
 * parameter. Both factory methods share one VideoEmbeddedClients group per id through getOrPut.
 * That lets the controller reach the player through the group, whichever of the two is created
 * first.
 */
package com.syvonix.lib.applet.embedded.live

import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.components.embedded.EmbeddedManager
import com.syvonix.lib.applet.modules.log.FLog
import com.tencent.smtt.export.external.embeddedwidget.interfaces.IEmbeddedWidget

class VideoEmbeddedClientsManager {

    private val clientsMap : HashMap<String, VideoEmbeddedClients> by lazy { hashMapOf() }

    fun createVideoPlayerClient(
            pageCore: PageCore,
            params: Map<String, String>,
            widget: IEmbeddedWidget,
    ): VideoPlayerEmbeddedClient? {
        val videoPlayerId = params["video-player-id"]
        // A missing or blank id creates no client and returns null.
        if (videoPlayerId.isNullOrBlank()) {
            return null
        }
        // For example, a player and then a controller, both with id "p1", end up in the same
        // group, which the first call creates.
        val clients = clientsMap.getOrPut(videoPlayerId) {
            VideoEmbeddedClients()
        }

        val videoPlayerEmbeddedClient = VideoPlayerEmbeddedClient(pageCore, params, widget, clients)
        clients.addClient(videoPlayerEmbeddedClient)
        FLog.d(TAG,"createVideoPlayerEmbeddedClient $clientsMap")
        return videoPlayerEmbeddedClient
    }

    fun createVideoControllerClient(
            embeddedManager: EmbeddedManager,
            pageCore: PageCore,
            params: Map<String, String>,
            widget: IEmbeddedWidget,
    ): VideoControllerEmbeddedClient? {
        val videoPlayerId = params["video-player-id"]
        if (videoPlayerId.isNullOrBlank()) {
            return null
        }
        val clients = clientsMap.getOrPut(videoPlayerId) {
            VideoEmbeddedClients()
        }

        val videoControllerEmbeddedClient = VideoControllerEmbeddedClient(pageCore, params, widget, clients)
        clients.addClient(videoControllerEmbeddedClient)
        FLog.d(TAG,"createVideoControllerEmbeddedClient $clientsMap")
        return videoControllerEmbeddedClient
    }

    fun removeClients(videoPlayerId: String) {
        // Only forgets the group; a later client with the same id starts a fresh, empty group.
        clientsMap.remove(videoPlayerId)
    }

    companion object {
        private const val TAG = "VideoEmbeddedClientsManager"
    }
}
