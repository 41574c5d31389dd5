/*
 * Writes to the Android log under one tag. log, debug and trace share the debug level, info and
 * logi the info level, error the error level and exception the warning level. A null message is
 * written as the text null.
 */
package logging

import android.util.Log

/** The app's debug log. */
object Logger {
    private const val TAG = "Nana"

    val instance: Logger get() = this

    @JvmStatic
    fun log(message: String?) {
        Log.d(TAG, message ?: "null")
    }

    @JvmStatic
    fun debug(message: String?) = log(message)

    @JvmStatic
    fun trace(message: String?) = log(message)

    @JvmStatic
    fun info(message: String?) {
        Log.i(TAG, message ?: "null")
    }

    @JvmStatic
    fun logi(message: String?) = info(message)

    @JvmStatic
    fun error(message: String?) {
        Log.e(TAG, message ?: "null")
    }

    /** A failure worth a warning, with what was being done. */
    @JvmStatic
    fun exception(throwable: Throwable?, message: String?) {
        Log.w(TAG, message ?: "null", throwable)
    }
}
