package com.syvonix.lib.applet.media.video

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/** The player service as a Binder: it holds each applet page's players. */
interface IPlayerManager : IInterface {

    /** The player [playerId] of page [pageId] of applet [appId], made on first use. */
    fun getPlayer(appId: String, pageId: Int, playerId: String): VideoPlayer

    abstract class Stub : Binder(), IPlayerManager {

        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            private const val DESCRIPTOR = "com.syvonix.lib.applet.media.video.IPlayerManager"

            /** The manager behind a binder of this process (the service runs in the app's own process). */
            @JvmStatic
            fun asInterface(binder: IBinder?): IPlayerManager =
                binder?.queryLocalInterface(DESCRIPTOR) as IPlayerManager
        }
    }
}
