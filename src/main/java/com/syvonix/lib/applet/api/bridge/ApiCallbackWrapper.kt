package com.syvonix.lib.applet.api.bridge

import android.app.Activity
import com.syvonix.lib.applet.interfaces.ICallback
import org.json.JSONObject

/** Hands an API's answer to its callback on the activity's main thread. */
class ApiCallbackWrapper(private val activity: Activity, private val callback: ICallback) : ICallback {

    override fun onSuccess(result: JSONObject?) = activity.runOnUiThread { callback.onSuccess(result) }

    override fun onFail(result: JSONObject?) = activity.runOnUiThread { callback.onFail(result) }

    override fun onCancel() = activity.runOnUiThread { callback.onCancel() }
}
