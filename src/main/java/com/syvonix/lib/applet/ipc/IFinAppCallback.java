/*
 * Declares the calls the host app's process makes back into an applet's host: closing or killing
 * its process, bringing its task to front, and forwarding events, scripts and API invocations with
 * a FinAppCallback for the answer. It also declares reads of its id, process id and app info. Stub
 * ties an implementation to a Binder so it can be passed on as an IBinder.
 */
package com.syvonix.lib.applet.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** An applet's host as the host app's process calls it back. */
public interface IFinAppCallback extends IInterface {

    void killProcess(FinAppProcess finAppProcess);

    void moveTaskToFront();

    String getAppInfoJson();

    String getAppId();

    void notifyAppletReady();

    void notifyAppletResult(FinAppProcess finAppProcess, String appId, String result);

    void invokeCallback(FinAppProcess finAppProcess, FinAppCallback callback);

    void requestCallback(FinAppProcess finAppProcess, FinAppCallback callback);

    void invokeWithArgs(FinAppProcess finAppProcess, String event, String params, int viewId, FinAppCallback callback);

    void invokeWithName(FinAppProcess finAppProcess, String name, String params, FinAppCallback callback);

    void invokeApiWithParams(FinAppProcess finAppProcess, String event, String params, int viewId, FinAppCallback callback);

    void notifyEvent(FinAppProcess finAppProcess, String eventId, String data);

    void evaluateScript(FinAppProcess finAppProcess, String script, FinAppCallback callback);

    void closeApplet(FinAppProcess finAppProcess);

    void dispatchToAppletProcess(FinAppProcess finAppProcess, String funcName, String params, FinAppCallback callback);

    void dispatchToUiCallback(FinAppProcess finAppProcess, FinAppCallback callback);

    void handleBooleanCallback(FinAppProcess finAppProcess, boolean snapShotWholePage, FinAppBoolCallback callback);

    int getProcessId();

    void updateUserInfo(String userId, String channel, String phone, String memberUserId);

    boolean removeAllCookies(String appId);

    abstract class Stub extends Binder implements IFinAppCallback {

        /**
         * Must match the string passed to queryLocalInterface on this binder; any other string
         * makes that lookup return null.
         */
        private static final String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IFinAppCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface with the same
            // string returns it.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
