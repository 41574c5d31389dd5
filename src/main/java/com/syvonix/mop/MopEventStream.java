/*
 * Flutter event-stream handler that keeps the sink between onListen and onCancel; send wraps
 * channel, event and body into one map and emits it.
 */
package com.syvonix.mop;

import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

public class MopEventStream implements EventChannel.StreamHandler {

    EventChannel.EventSink mEventSlink;

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        mEventSlink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        mEventSlink = null;
    }

    public void send(String channel,String event, Object body){

        // With no listener attached, the event is dropped silently.
        if (mEventSlink != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("channel", channel);
            map.put("event", event);
            map.put("body", body);
            mEventSlink.success(map);
        }
    }
}
