package com.syvonix.mop.interfaces;

import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONObject;

/**
 * A call from the Flutter side: the API event, its params and where its answer goes.
 */
public class Event {

    private final String name;
    private final JSONObject params;
    private final ICallback callback;

    public Event(String name, JSONObject params, ICallback callback) {
        this.name = name;
        this.params = params;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }

    public ICallback getCallback() {
        return callback;
    }
}
