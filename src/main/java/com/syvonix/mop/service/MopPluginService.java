package com.syvonix.mop.service;

import com.syvonix.mop.MopEventStream;

/**
 * The plugin's one service: its APIs and the event stream to the Flutter side.
 */
public class MopPluginService {

    private static final MopPluginService INSTANCE = new MopPluginService();

    private final ApisManager apisManager = new ApisManager();
    private final MopEventStream mopEventStream = new MopEventStream();

    public static MopPluginService getInstance() {
        return INSTANCE;
    }

    public ApisManager getApisManager() {
        return apisManager;
    }

    public MopEventStream getMopEventStream() {
        return mopEventStream;
    }
}
