/*
 * Keeps one VideoPlayerContext per app, page and player id, backed by players fetched from a bound
 * player service. createPlayerContext puts a placeholder Wrapper in playerCache, then either moves
 * a reusable context onto the new key or asks bindService for a player. bindService runs its
 * callback at once when the binder is alive, or queues it in onConnectedTasks until
 * onServiceConnected stores the binder and runs the queue. destroyPlayerContext and
 * obtainPlayerContext queue their work behind the same connection when the placeholder still has
 * no player, so createPlayerContext must be called first for a key.
 */
package com.syvonix.lib.applet.media.video.server

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.IPlayerManager
import com.syvonix.lib.applet.media.video.PlayerSetupParams
import com.syvonix.lib.applet.media.video.VideoPlayer
import com.syvonix.lib.applet.media.video.context.VideoPlayerContext
import com.syvonix.lib.applet.modules.ext.notifyAll
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.utils.StorageUtil
import java.util.LinkedList

/**
 * 播放服务管理类
 */
internal object PlayerServiceManager {

    private const val TAG = "PlayerServiceManager"

    /**
     * Equality covers all three fields, so there is one player slot for each app, page and player
     * id.
     */
    data class Key(val appId: String, val pageId: Int, val playerId: String)
    /**
     * A null player marks a slot whose player is still being fetched from the service.
     */
    data class Wrapper(
            var player: VideoPlayerContext? = null
    ) {

        fun release() {
            player?.release()
            player = null
        }

    }

    /**
     * Callbacks waiting for the service connection, added in call order and cleared after they
     * run.
     */
    private var onConnectedTasks = LinkedList<Runnable>()

    /**
     * When the service process dies, dropping the binder makes isReady false, and because
     * isBinding is already false the next bindService call binds again.
     */
    private val deathRecipient = IBinder.DeathRecipient {
        playerBinder = null
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val playerBinder = IPlayerManager.Stub.asInterface(service)
            try {
                // A failed link only prints the trace, and the binder is still stored below.
                playerBinder.asBinder().linkToDeath(deathRecipient, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            this@PlayerServiceManager.playerBinder = playerBinder
            isBinding = false
            // A create callback queued earlier runs before destroy or obtain tasks queued later
            // for the same key, so those tasks find the slot's player already set.
            onConnectedTasks.notifyAll { it.run() }
            onConnectedTasks.clear()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }

    }

    /**
     * Without an Activity context, or if binding throws, onReady is never called and isBinding
     * stays false, which createPlayerContext checks after calling obtainPlayer.
     */
    private fun bindService(context: Context, onReady: (IPlayerManager) -> Unit) {
        if (isReady()) {
            onReady.invoke(playerBinder!!)
        } else {
            if (isConnecting()) {
                onConnectedTasks.add {
                    onReady.invoke(playerBinder!!)
                }
            } else {
                val activity = context as? Activity ?: return
                try {
                    val serviceClazz = PlayerService.getCurrentProcessService(activity)
                    val intent = Intent(activity.applicationContext, serviceClazz)
                    // The service is both bound and started, and the callback queued below waits
                    // for onServiceConnected to store the binder.
                    activity.applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
                    activity.applicationContext.startService(intent)
                    onConnectedTasks.add {
                        onReady.invoke(playerBinder!!)
                    }
                    isBinding = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    FLog.w(TAG, "bindService error:$e")
                }
            }
        }
    }

    /**
     * True while a started bind waits for its connection, which stops a second bindService call.
     */
    private var isBinding = false

    /**
     * A pending bind is treated as "bind in progress", which stops a second bindService call.
     * Tasks queued by destroy or obtain do not count.
     */
    private fun isConnecting(): Boolean {
        return isBinding
    }

    private fun obtainPlayer(host: Host, pageId: Int, playerId: String, onGet: (VideoPlayer) -> Unit) {
        val context = host.activity
        bindService(context) { playerManager ->
            val player = playerManager.getPlayer(host.appId, pageId, playerId)
            // Each new player gets the storage path from StorageUtil through setup before the
            // caller receives it.
            val path = StorageUtil.getImageLoaderPath(context)
            player.setup(PlayerSetupParams(path))
            onGet.invoke(player)
        }
    }

    private val playerCache = hashMapOf<Key, Wrapper>()

    private var playerBinder: IPlayerManager? = null

    fun isReady(): Boolean {
        // Requires both a stored binder and a live remote process.
        return playerBinder?.asBinder()?.isBinderAlive == true
    }

    fun createPlayerContext(host: Host,
                            pageId: Int,
                            playerId: String,
                            tag: String? = null,
                            playerContext: VideoPlayerContext? = null,
                            onGet: (VideoPlayerContext) -> Unit) {
        val appId = host.appId
        val key = Key(appId, pageId, playerId)
        val wrapper = playerCache[key]
        if (wrapper == null) {
            playerCache[key] = Wrapper()
            // A reusable context with a matching tag (two null tags also match) moves from its old
            // key to this one instead of fetching a new player.
            if (playerContext != null && playerContext.isReusable && (tag == playerContext.tag)) {
                playerCache[key]?.player = playerContext
                playerCache.remove(Key(appId, playerContext.pageId, playerContext.playerId))
                playerContext.detach()
                playerContext.pageId = pageId
                playerContext.playerId = playerId
                playerContext.isReusable = true
                onGet.invoke(playerContext)
            } else {
                obtainPlayer(host, pageId, playerId) {
                    val ctx = VideoPlayerContext(host, it)
                    playerCache[key]?.player = ctx
                    onGet.invoke(ctx)
                }
                // Being neither ready nor binding means bindService gave up, so the placeholder is
                // removed and a later call can try again.
                if (!isReady() && !isConnecting()) {
                    playerCache.remove(key)
                }
            }
        } else {
            // A slot whose player is still pending gives no callback here, so a second create call
            // during binding never receives a context.
            wrapper.player?.let {
                onGet.invoke(it)
            }
        }
    }

    fun destroyPlayerContext(appId: String, pageId: Int, playerId: String) {
        val key = Key(appId, pageId, playerId)
        val wrapper = playerCache[key]
        wrapper?.let {
            if (it.player != null) {
                it.release()
                playerCache.remove(key)
            } else {
                // Here it is the wrapper, and this task releases the player after the earlier
                // queued create callback has filled the slot.
                onConnectedTasks.add {
                    it.release()
                    playerCache.remove(key)
                }
            }
        }
    }

    fun getPlayerContext(appId: String, pageId: Int, playerId: String): VideoPlayerContext? {
        return playerCache[Key(appId, pageId, playerId)]?.player
    }

    fun obtainPlayerContext(appId: String, pageId: Int, playerId: String, onGet: VideoPlayerContext.() -> Unit) {
        val key = Key(appId, pageId, playerId)
        val wrapper = playerCache[key]
        if (wrapper == null) {
            FLog.d(TAG, "You need call createPlayerContext before obtainPlayerContext")
        } else {
            if (wrapper.player == null) {
                // The lookup is repeated when the task runs, so the callback is skipped if the
                // slot was destroyed in the meantime.
                onConnectedTasks.add {
                    val context = getPlayerContext(appId, pageId, playerId)
                    if (context != null) {
                        onGet.invoke(context)
                    }
                }
            } else {
                val context = getPlayerContext(appId, pageId, playerId)
                if (context != null) {
                    onGet.invoke(context)
                }
            }
        }
    }

}
