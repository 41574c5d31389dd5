package com.syvonix.lib.applet.ipc

/** The answer of a call to the host app's process. */
interface FinAppCallback {

    fun onSuccess(result: String)

    fun onFailure(code: Int, message: String?)

    fun onCancel()

    fun onError(code: Int, message: String?) = onFailure(code, message)

    /** What a caller implements to take the answer. */
    interface Listener : FinAppCallback

    /** The answer of a navigation the host app runs; its result may be empty. */
    interface Callback {

        fun onSuccess(result: String?)

        fun onFailure(code: Int, message: String?)

        fun onCancel()
    }
}
