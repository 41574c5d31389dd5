package com.syvonix.lib.applet.api;

import android.content.Context;

import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An API module whose events can also be answered at once: {@link #invoke(String, JSONObject)} returns the
 * result as a JSON string, or null where the event has no synchronous form.
 */
public abstract class SyncApi extends BaseApi {

    public SyncApi(Context context) {
        super(context);
    }

    public abstract String invoke(String event, JSONObject param);

    /**
     * Called asynchronously, the synchronous answer goes to the callback.
     */
    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        String result = invoke(event, param);
        JSONObject res = null;
        try {
            res = result == null ? null : new JSONObject(result);
        } catch (JSONException ignored) {
        }
        if (res != null && res.optString("errMsg").endsWith(":ok")) {
            callback.onSuccess(res);
        } else {
            callback.onFail(res);
        }
    }

    public JSONObject getSuccessRes(String event) {
        return ApiResultsKt.apiOk(event);
    }

    public String getFailureRes(String event, String message) {
        return ApiResultsKt.apiFail(event, message).toString();
    }
}
