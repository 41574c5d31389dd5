/*
 * Forwards a string result or error to a remote FinAppCallback and sends an empty string in place
 * of a null error message. Any exception the remote call throws is printed, not rethrown.
 */
package com.syvonix.lib.applet.main.host

import com.syvonix.lib.applet.ipc.FinAppCallback
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback

class ScriptResultAdapter(private val callback: FinAppCallback) : FinSimpleCallback<String>() {
    override fun onSuccess(result: String) {
        try {
            callback.onSuccess(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onError(code: Int, error: String?) {
        try {
            callback.onError(code, error ?: "")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
