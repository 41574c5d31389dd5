package testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper while the backend stand-in answers, until [value] gives something; null after 8 s. */
fun <T : Any> awaitOnMainLooper(value: () -> T?): T? {
    repeat(80) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(100)
    }
    return null
}

/** The same, until [done] holds. */
fun awaitUntil(done: () -> Boolean) {
    awaitOnMainLooper { done().takeIf { it } }
}
