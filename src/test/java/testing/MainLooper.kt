package testing

import android.os.Looper
import java.io.File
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

/** The same, until [done] holds; fails after 8 s, naming the line that waited. */
fun awaitUntil(done: () -> Boolean) {
    awaitOnMainLooper { done().takeIf { it } } ?: throw AssertionError("Waited 8 s in vain for ${waiter()}")
}

/** The caller's line of source, as written under src/test/java. */
private fun waiter(): String {
    val frame = Throwable().stackTrace.first { !it.className.startsWith("testing.MainLooper") }
    val source = File("src/test/java/" + frame.className.substringBeforeLast('.').replace('.', '/') + "/" + frame.fileName)
    val line = source.takeIf { it.exists() }?.readLines()?.getOrNull(frame.lineNumber - 1)?.trim()
    return "${line ?: "the condition"} (${frame.fileName}:${frame.lineNumber})"
}
