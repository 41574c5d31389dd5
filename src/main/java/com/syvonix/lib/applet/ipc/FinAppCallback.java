package com.syvonix.lib.applet.ipc;

/** The answer of a call to the host app's process. */
public interface FinAppCallback {

    void onSuccess(String result);

    void onFailure(int code, String message);

    void onCancel();

    default void onError(int code, String message) {
        onFailure(code, message);
    }

    /** What a caller implements to take the answer. */
    interface Listener extends FinAppCallback {
    }

    /** The answer of a navigation the host app runs; its result may be empty. */
    interface Callback {

        void onSuccess(String result);

        void onFailure(int code, String message);

        void onCancel();
    }
}
