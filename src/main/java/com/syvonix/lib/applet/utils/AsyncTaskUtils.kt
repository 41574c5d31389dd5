/*
 * Runs a block on AsyncTask's background executor and delivers the outcome on the main thread.
 * doAsync builds a Task, the on* setters chain, and execute starts a fresh AsyncTask each time it
 * is called.
 */
package com.syvonix.lib.applet.utils

import android.os.AsyncTask

/** Runs a block off the main thread and hands its result, or what it threw, back on the main thread. */
object AsyncTaskUtils {

    fun <T> doAsync(block: () -> T) = Task(block)

    class Task<T>(private val block: () -> T) {
        private var success: (T) -> Unit = {}
        private var error: (Throwable) -> Unit = {}
        private var complete: () -> Unit = {}

        // Handlers left unset stay no-ops.
        fun onSuccess(success: (T) -> Unit) = apply { this.success = success }

        fun onError(error: (Throwable) -> Unit) = apply { this.error = error }

        fun onComplete(complete: () -> Unit) = apply { this.complete = complete }

        @Suppress("DEPRECATION")
        fun execute(): AsyncTask<*, *, *> = object : AsyncTask<Unit, Unit, Result<T>>() {
            // runCatching catches any Throwable, so the block's failure reaches error instead of
            // crashing.
            override fun doInBackground(vararg params: Unit?) = runCatching(block)

            override fun onPostExecute(result: Result<T>) {
                // Exactly one of success or error runs, then complete.
                result.fold(success, error)
                complete()
            }

            // A cancelled task runs only complete.
            override fun onCancelled() = complete()
        }.execute()
    }
}
