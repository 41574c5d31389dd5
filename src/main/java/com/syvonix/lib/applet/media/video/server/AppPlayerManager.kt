/*
 * Manages the video players of one app inside the player service and mirrors the currently shown
 * player in a foreground notification with a single play/pause button. getIPlayer creates or
 * reuses players by page and player id. showNotify posts the notification, records the shown
 * player and subscribes the receiver; updateNotify refreshes the button from that player's state,
 * and hideNotify undoes all three. Button taps come back as broadcasts that the receiver turns
 * into pause, start or restart calls on the shown player. When the player list empties or the age
 * counter reaches 15, the manager releases its players and removes itself from its binder.
 */
package com.syvonix.lib.applet.media.video.server

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews
import com.syvonix.lib.applet.R as AppletResources
import com.syvonix.lib.applet.media.video.VideoPlayer
import com.syvonix.lib.applet.modules.common.broadcastPermission
import com.syvonix.lib.applet.modules.ext.registerReceiverCompat
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.util.LinkedList

@Instrumented
class AppPlayerManager(private val binder: PlayerBinder, private val appId: String) {

    companion object {
        private const val TAG = "AppPlayerManager"
        private const val ACTION_REMOTE_CONTROL = "com.syvonix.lib.applet.media.video.remote.ACTION_REMOTE_CONTROL"
        private const val CODE_PAUSE = 1
        private const val CODE_PLAY = 2
        /**
         * The action string doubles as the extra key that carries CODE_PAUSE or CODE_PLAY.
         */
        private const val KEY_CODE = ACTION_REMOTE_CONTROL
    }

    val context: Context
        get() = service

    private val players = LinkedList<VideoPlayer>()
    private var showingPlayer: MediaPlayerProxy? = null
    @Volatile
    private var age = 0

    private val service = binder.service
    private val notificationChannelId = "Media"
    private val notificationChannelName = "Media"
    private val pauseIt = Intent(ACTION_REMOTE_CONTROL).putExtra(KEY_CODE, CODE_PAUSE)
    private val playIt = Intent(ACTION_REMOTE_CONTROL).putExtra(KEY_CODE, CODE_PLAY)
    /**
     * The request codes 100 and 101 keep the two broadcasts apart. Intents that differ only in
     * extras compare equal for PendingIntent, so with one shared code FLAG_UPDATE_CURRENT would
     * give both buttons the same extra.
     */
    private val pendingPauseIt =
        PendingIntent.getBroadcast(service, 100, pauseIt, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    private val pendingPlayIt =
        PendingIntent.getBroadcast(service, 101, playIt, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    private val actionPause =
        Notification.Action(AppletResources.drawable.fin_ic_pause, "Pause", pendingPauseIt)
    private val actionPlay =
        Notification.Action(AppletResources.drawable.fin_ic_play, "Play", pendingPlayIt)

    /**
     * Non-null only between showNotify and hideNotify; updateNotify does nothing while it is null.
     */
    private var notifyBuilder: Notification.Builder? = null
    private val remoteReceiver = object : BroadcastReceiver() {
        // Keeps registration paired with unregistration, so repeated show or hide calls never
        // register twice or unregister a receiver that is not registered.
        private var subscribed = false
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || showingPlayer == null) {
                return
            }
            val action = intent?.action ?: return
            when (action) {
                ACTION_REMOTE_CONTROL -> {
                    LogInstrumentation.v(TAG, "onReceive CODE=${intent.getIntExtra(KEY_CODE, 0)}")
                    // A missing extra reads as 0, which matches neither code, so the broadcast is
                    // ignored.
                    when (intent.getIntExtra(KEY_CODE, 0)) {
                        CODE_PAUSE -> showingPlayer?.pause()
                        CODE_PLAY -> {
                            if (showingPlayer?.state == 6) {
                                // 状态为 6 时重新加载并播放
                                showingPlayer?.restart()
                            } else {
                                showingPlayer?.start()
                            }
                        }
                    }
                }
            }

        }

        fun subscribeRemoteControl() {
            if (subscribed) {
                return
            }

            service.registerReceiverCompat(
                this,
                IntentFilter(
                    ACTION_REMOTE_CONTROL
                ),
                service.broadcastPermission(),
                null
            )
            subscribed = true
        }

        fun unsubscribeRemoteControl() {
            if (!subscribed) {
                return
            }

            service.unregisterReceiver(this)
            subscribed = false
        }
    }

    fun ageIncrease() {
        // Reaching 15 releases every player and drops this manager from the binder map. Each
        // ageDecrease call pushes that point one increment further away.
        age++
        if (age >= 15) {
            // The loop runs over a copy, so changes to players during release cannot disturb the
            // iteration.
            players.toList().forEach {
                it.release()
            }
            players.clear()
            binder.releaseAppPlayerManager(appId)
        }
    }

    fun ageDecrease() {
        age--
    }

    private val remoteControlView =
        RemoteViews(service.packageName, AppletResources.layout.fin_applet_video_notification)

    /**
     * For a state not listed here, the button keeps whatever image and intent it was last given.
     */
    private fun updateRemoteControlView(player: MediaPlayerProxy) {
        // 状态 4 显示暂停按钮，状态 3、5、6、7 显示播放按钮
        when (player.state) {
            4 -> {
                remoteControlView.setImageViewResource(
                    AppletResources.id.fin_applet_video_action_btn,
                    AppletResources.drawable.fin_ic_pause
                )
                remoteControlView.setOnClickPendingIntent(
                    AppletResources.id.fin_applet_video_action_btn,
                    pendingPauseIt
                )
            }
            3,
            5,
            6,
            7 -> {
                remoteControlView.setImageViewResource(
                    AppletResources.id.fin_applet_video_action_btn,
                    AppletResources.drawable.fin_ic_play
                )
                remoteControlView.setOnClickPendingIntent(
                    AppletResources.id.fin_applet_video_action_btn,
                    pendingPlayIt
                )
            }
        }
    }

    fun showNotify(player: MediaPlayerProxy, title: String?, coverBmp: Bitmap?) {
        showingPlayer = player
        // The host app's icon serves as the small icon and, when no cover is passed, as the
        // decoded fallback cover.
        val icon = service.packageManager.getApplicationInfo(service.packageName, 0).icon
        val t = title ?: "No title"
        val cover = coverBmp ?: BitmapFactoryInstrumentation.decodeResource(service.resources, icon)
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call. Creating a channel with an existing id does
            // not add a second channel.
            var channel: NotificationChannel? =
                NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel!!.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            Notification.Builder(service, notificationChannelId)
        } else {
            Notification.Builder(service)
        }
        builder.setSmallIcon(icon)


        // The RemoteViews object is a field shared across calls. The title and cover set here stay
        // in place when updateNotify later changes only the button.
        remoteControlView.setTextViewText(AppletResources.id.fin_applet_video_title, t)
        remoteControlView.setImageViewBitmap(AppletResources.id.fin_applet_video_cover, cover)
        updateRemoteControlView(player)
        builder.setStyle(Notification.DecoratedCustomViewStyle())
        builder.setCustomContentView(remoteControlView)

        notifyBuilder = builder
        val notification = builder.build()
        // appId.hashCode() is the single notification id that updateNotify reuses and hideNotify
        // cancels. Each call to startForeground with it replaces the notification already posted.
        service.startForeground(appId.hashCode(), notification)
        remoteReceiver.subscribeRemoteControl()
    }

    fun removeIPlayer(player: VideoPlayer) {
        // If the list becomes empty, the binder forgets this manager, and a later getPlayer for
        // the same appId builds a new one.
        players.remove(player)
        if (players.isEmpty()) {
            binder.releaseAppPlayerManager(appId)
        }
    }

    fun getIPlayer(pageId: Int, playerId: String): VideoPlayer {
        // A player is identified by the pair of page id and player id, so a repeated request
        // returns the existing instance.
        var p = players.find { it.pageId == pageId && it.playerId == playerId }
        if (p == null) {
            p = MediaPlayerProxy(pageId, playerId, this)
            players.add(p)
        }
        return p
    }

    fun isPlayerShowing(iPlayer: VideoPlayer): Boolean {
        val player = showingPlayer
        return player != null && player == iPlayer
    }

    fun hideNotify(player: MediaPlayerProxy) {
        if (player != showingPlayer) {
            return
        }
        // stopForeground(false) leaves the notification on screen, which is why it is then
        // cancelled explicitly.
        service.stopForeground(false)
        (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(appId.hashCode())
        remoteReceiver.unsubscribeRemoteControl()
        notifyBuilder = null
        showingPlayer = null
    }

    fun updateNotify(player: MediaPlayerProxy) {
        if (player != showingPlayer) {
            return
        }
        val builder = notifyBuilder ?: return
        updateRemoteControlView(player)
        builder.setCustomContentView(remoteControlView)
        builder.setStyle(Notification.DecoratedCustomViewStyle())

        val notification = builder.build()
        service.startForeground(appId.hashCode(), notification)
    }
}
