package splash

import android.os.SystemClock
import logging.Logger

/** Times the splash flow, from the remote-config event until the splash leaves the foreground. */
class SplashFlowManager private constructor() {
    private var startedAt = 0L

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        if (startedAt == 0L) return
        Logger.log("splash flow took " + (SystemClock.elapsedRealtime() - startedAt) + " ms")
        startedAt = 0L
    }

    companion object {
        private val instance = SplashFlowManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
