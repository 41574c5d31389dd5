/*
 * Runs code on the UI thread or in the background. runOnUiThread calls the block directly on the
 * main looper and otherwise posts it through MainHandler.get(). runWeakTask holds its receiver
 * only through a WeakReference inside a WeakRefHolder and runs the task on BackgroundExecutor.
 */
package com.syvonix.lib.applet.modules.ext

import android.content.Context
import android.os.Looper

import java.lang.ref.WeakReference
import java.util.concurrent.Future

private val defaultErrorHandler: (Throwable) -> Unit = { throwable ->
    throwable.printStackTrace()
}

inline fun Context.runOnUiThread(crossinline f: Context.() -> Unit): Unit {
    if (Looper.getMainLooper() == Looper.myLooper()) {
        f()
    } else {
        MainHandler.get().post(object : Runnable {
            override fun run() {
                this@runOnUiThread.f()
            }
        })
    }
}

fun <T: Any?> T.runWeakTask(
        errorHandler: ((Throwable) -> Unit)? = defaultErrorHandler,
        task: WeakRefHolder<T>.() -> Unit
): Future<Unit> {
    val holder = WeakRefHolder(WeakReference(this))
    return BackgroundExecutor.submit<Unit> {
        try {
            holder.task()
        } catch (e: Throwable) {
            // With the default handler the stack trace is printed; passing null silently discards
            // the throwable, and the Future completes normally either way.
            errorHandler?.invoke(e)
        }
    }
}
