/*
 * Builds a map describing a clicked notification: the constructor stores the executor and the raw
 * JSONObject, then puts a long under "userCallbackHandle", read from
 * CleverTapBackgroundIsolateExecutor.a, and the result of i_2.b on the JSON under "payload".
 */
package com.clevertap.clevertap_plugin.isolate;

import Y4.i_2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class CleverTapBackgroundIsolateExecutor$1 extends HashMap<String, Object> {
    CleverTapBackgroundIsolateExecutor executor;
    final JSONObject notificationClickedPayload;

    public CleverTapBackgroundIsolateExecutor$1(CleverTapBackgroundIsolateExecutor executor, JSONObject jSONObject) throws JSONException {
        this.executor = executor;
        this.notificationClickedPayload = jSONObject;
        put("userCallbackHandle", Long.valueOf(CleverTapBackgroundIsolateExecutor.a(null)));
        put("payload", i_2.b(jSONObject));
    }
}
