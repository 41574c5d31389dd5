package com.syvonix.lib.applet.sdk.api

import org.json.JSONObject

/** What the host app hands back to an applet's request. */
interface IAppletHandler {

    interface IAppletCallback {
        fun onSuccess(result: JSONObject?)

        fun onFailure()

        fun onCancel()
    }
}
