package com.syvonix.lib.applet.interfaces;

/** The outcome of a long task: its result, an error, or its progress. */
public interface FinCallback<T> {

    void onSuccess(T result);

    void onError(int code, String error);

    void onProgress(int status, String info);
}
