package com.syvonix.mop.service;

import com.syvonix.lib.applet.api.AbsApi;
import com.syvonix.mop.interfaces.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin's APIs by the events they answer.
 */
public class ApisManager {

    private final Map<String, AbsApi> apis = new HashMap<>();

    public void add(AbsApi api) {
        for (String event : api.apis()) {
            apis.put(event, api);
        }
        api.onCreate();
    }

    public AbsApi getApiInstance(Event event) {
        AbsApi api = apis.get(event.getName());
        if (api == null) {
            throw new IllegalStateException("No API for " + event.getName());
        }
        return api;
    }

    /** Runs the event on its API; the answer goes to the event's callback. */
    public void invoke(Event event) {
        getApiInstance(event).invoke(event.getName(), event.getParams(), event.getCallback());
    }
}
