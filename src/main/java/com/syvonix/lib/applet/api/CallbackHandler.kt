package com.syvonix.lib.applet.api

import com.syvonix.lib.applet.interfaces.ICallback
import org.json.JSONObject

/** The user cancelled: the call fails with "cancel". */
fun ICallback.cancelAsFail() = onFail(JSONObject().put("errMsg", "cancel"))

/** The user denied the scope the event needs. */
fun ICallback.authDeny(event: String) = onFail(apiFail(event, "auth deny"))
