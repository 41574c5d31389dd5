/*
 * Relays success and error to an optional remote FinAppCallback. A null callback makes both calls
 * do nothing, and any exception the remote call throws is printed, not propagated.
 */
package com.syvonix.lib.applet.main.host

import com.syvonix.lib.applet.ipc.FinAppCallback
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback

class FinSimpleCallbackAdapter(private val callback: FinAppCallback?): FinSimpleCallback<String>() {

    override fun onSuccess(result: String) {
        try {
            callback?.onSuccess(result)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onError(errorCode: Int, errorMessage: String?) {
        try {
            callback?.onError(errorCode, errorMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
