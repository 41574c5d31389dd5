package com.syvonix.lib.applet.rest.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.modules.common.GsonKt;

import retrofit2.Response;

/**
 * A failed answer of the applet store server.
 */
public class ApiError {

    private final int errorCode;
    private final String errorMsg;
    private final String bodyError;

    public ApiError(int errorCode, String errorMsg, String bodyError) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.bodyError = bodyError;
    }

    /**
     * The error of an unsuccessful response: its HTTP code, the body's "message" and the body itself.
     */
    public static ApiError convert(Response<?> response) {
        String body = null;
        String message = null;
        try {
            body = response.errorBody() == null ? null : response.errorBody().string();
            JsonObject json = GsonKt.getGSon().fromJson(body, JsonObject.class);
            message = json == null || !json.has("message") ? null : json.get("message").getAsString();
        } catch (Exception ignored) {
        }
        return new ApiError(response.code(), message, body);
    }

    /**
     * The error that a successful response names by its errcode: the code where it is a number, and the
     * errcode as its text.
     */
    public static ApiError getError(Context context, String errcode) {
        int code;
        try {
            code = Integer.parseInt(errcode);
        } catch (NumberFormatException e) {
            code = -1;
        }
        return new ApiError(code, errcode, null);
    }

    /** The error a failed request tells: its text and code. */
    public static ApiError withError(String failureInfo, int code) {
        return new ApiError(code, failureInfo, null);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getBodyError() {
        return bodyError;
    }

    public int getErrorLocalCode(Context context) {
        return errorCode;
    }

    public String getErrorTitle(Context context) {
        return context.getString(R.string.fin_applet_error_title);
    }

    /**
     * The message to show: the server's, else its body, else the network error.
     */
    public String getErrorMsg(Context context) {
        if (errorMsg != null && !errorMsg.trim().isEmpty()) {
            return errorMsg;
        }
        if (bodyError != null && !bodyError.trim().isEmpty()) {
            return bodyError;
        }
        return context.getString(R.string.fin_applet_error_code_net_work_error);
    }
}
