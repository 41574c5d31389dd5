package extensions

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a second tap within half a second. */
fun View.setOnDebounceClickListener(listener: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500L) {
            last = now
            listener(it)
        }
    }
}
