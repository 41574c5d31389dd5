package com.syvonix.lib.applet.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** The host app's process as a Binder: what an applet calls, and where its host registers its callback. */
public interface IFinAppAidlServer extends IInterface, FinAppAidlServer {

    void registerCallback(IFinAppCallback callback);

    void unregisterCallback(IFinAppCallback callback);

    abstract class Stub extends Binder implements IFinAppAidlServer {

        private static final String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IFinAppAidlServer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The server behind a binder of this process (the service runs in the app's own process). */
        public static IFinAppAidlServer asInterface(IBinder binder) {
            return binder == null ? null : (IFinAppAidlServer) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
