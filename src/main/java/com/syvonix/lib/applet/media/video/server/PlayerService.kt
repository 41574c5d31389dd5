package com.syvonix.lib.applet.media.video.server

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/** Plays the applets' videos and keeps their player notification in the foreground. */
class PlayerService : Service() {

    private val binder by lazy { PlayerBinder(this) }

    override fun onBind(intent: Intent?): IBinder = binder

    companion object {
        /** The player service of the process [context] runs in (the app runs its applets in its own process). */
        @JvmStatic
        fun getCurrentProcessService(context: Context): Class<out PlayerService> = PlayerService::class.java
    }
}
