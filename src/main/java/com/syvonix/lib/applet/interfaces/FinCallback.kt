package com.syvonix.lib.applet.interfaces

/** The outcome of a long task: its result, an error, or its progress. */
interface FinCallback<T> {

    fun onSuccess(result: T)

    fun onError(code: Int, error: String?)

    fun onProgress(status: Int, info: String?)
}
