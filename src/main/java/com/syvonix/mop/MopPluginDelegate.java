/*
 * Activity-result listener that forwards results for two request codes to the API instance looked
 * up for the stored Event, together with that event's callback. setEvent must have run before such
 * a result arrives, because both calls dereference mEvent. Other codes pass through unhandled.
 */
package com.syvonix.mop;

import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

import android.content.Intent;

import com.syvonix.mop.interfaces.Event;
import com.syvonix.mop.service.MopPluginService;

public class MopPluginDelegate implements ActivityResultListener  {

    private Event mEvent;

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0x01000000 || requestCode == 0x01000001){
            MopPluginService.getInstance().getApisManager().getApiInstance(mEvent).onActivityResult(requestCode,resultCode,intent,mEvent.getCallback());
        }
        // Reports handled only for the two matched request codes.
        return requestCode == 0x01000000 || requestCode == 0x01000001;
    }

    public Event getEvent() {
        return mEvent;
    }

    public void setEvent(Event event) {
        mEvent = event;
    }
}
