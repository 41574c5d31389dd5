package com.syvonix.mop;

import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

import android.content.Intent;

import com.syvonix.mop.interfaces.Event;
import com.syvonix.mop.service.MopPluginService;

public class MopPluginDelegate implements ActivityResultListener  {

    private Event mEvent;

    @Override
    public boolean onActivityResult(int i, int i1, Intent intent) {
        // Only these two request codes reach the API owning mEvent, so setEvent must run first.
        if (i == 0x01000000 || i == 0x01000001){
            MopPluginService.getInstance().getApisManager().getApiInstance(mEvent).onActivityResult(i,i1,intent,mEvent.getCallback());
        }
        // Reports handled only for the two matched request codes.
        return i == 0x01000000 || i == 0x01000001;
    }

    public Event getEvent() {
        return mEvent;
    }

    public void setEvent(Event event) {
        mEvent = event;
    }
}
