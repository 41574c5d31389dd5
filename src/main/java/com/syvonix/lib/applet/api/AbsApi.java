package com.syvonix.lib.applet.api;

import android.content.Intent;

import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONObject;

/**
 * An API module: the events it answers and what each does, with the host activity's lifecycle.
 */
public abstract class AbsApi {

    public abstract String[] apis();

    public abstract void invoke(String event, JSONObject param, ICallback callback);

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
    }
}
