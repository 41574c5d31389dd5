package util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/** Hears each second of a countdown: the milliseconds left. */
interface TimerTickListener {
    fun onTick(millis: Long?)
}

/** Counts down on the main thread, telling the listener the time left every second until none is. */
class CountdownTimer(private val listener: TimerTickListener) {
    private val handler = Handler(Looper.getMainLooper())
    private var endsAt = 0L
    private val tick = object : Runnable {
        override fun run() {
            val left = endsAt - SystemClock.elapsedRealtime()
            listener.onTick(maxOf(left, 0L))
            if (left > 0) handler.postDelayed(this, minOf(left, 1000L))
        }
    }

    fun start(millis: Long) {
        handler.removeCallbacks(tick)
        endsAt = SystemClock.elapsedRealtime() + millis
        tick.run()
    }

    fun cancel() = handler.removeCallbacks(tick)
}
