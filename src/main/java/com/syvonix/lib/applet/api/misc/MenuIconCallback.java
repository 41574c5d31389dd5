/*
 * Holds the state of one menuButtonList request while MenuButtonListApi loads its icon: the owner,
 * app info, request params, the caller's callback and the registered menu callback. Success and
 * error are each posted to the owner's Activity through runOnUiThread, as an OnSuccessTask or
 * OnErrorTask built from this instance. Progress reports are ignored.
 */
package com.syvonix.lib.applet.api.misc;

import android.graphics.Bitmap;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.interfaces.ICallback;

import callbacks.MoreMenuItemCallback;

import org.json.JSONObject;

// Receives the loaded menu icon and continues on the UI thread
class MenuIconCallback implements FinCallback<Bitmap> {

    final MenuButtonListApi owner;
    final FinAppInfo info;
    final JSONObject object;
    final ICallback callback;
    final MoreMenuItemCallback menuCallback;

    public MenuIconCallback(final MenuButtonListApi owner, final FinAppInfo info, final JSONObject object, final ICallback callback, final MoreMenuItemCallback menuCallback) {
        this.owner = owner;
        this.info = info;
        this.object = object;
        this.callback = callback;
        this.menuCallback = menuCallback;
    }

    @Override
    public void onSuccess(final Bitmap icon) {
        // The bitmap handed over may be the loaded icon or the page snapshot used as a fallback.
        MenuButtonListApi.getActivity(this.owner).runOnUiThread(new OnSuccessTask(this, icon));
    }

    @Override
    public void onError(int code, String msg) {
        MenuButtonListApi.getActivity(this.owner).runOnUiThread(new OnErrorTask(this));
    }

    @Override
    public void onProgress(int progress, String progressInfo) {
        //nothing
    }
}
