package com.syvonix.lib.applet.rest.model;

/**
 * The applet store server's answer: its data, or an error code and text. An answer without an error
 * code, or with "OK", succeeded.
 */
public class ApiResponse<T> {

    private final T data;
    private String errcode;
    private String error;

    public ApiResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getErrMsg() {
        return error;
    }

    public boolean isOk() {
        return errcode == null || errcode.isEmpty() || "OK".equals(errcode);
    }
}
