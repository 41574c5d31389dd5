package com.syvonix.lib.applet.service.j2v8.thread;

import android.os.Handler;
import android.os.HandlerThread;

import com.eclipsesource.v8.V8;

/**
 * Runs a V8 runtime's work on one thread of its own, in the order it was posted; the runtime attached is
 * released on that thread when the dispatcher is.
 */
public class V8HandlerThread implements V8Dispatcher {

    private final HandlerThread thread = new HandlerThread("j2v8");
    private Handler handler;
    private V8 v8;

    @Override
    public synchronized void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    @Override
    public synchronized void start() {
        if (handler == null) {
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    @Override
    public synchronized void release() {
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            if (v8 != null && !v8.isReleased()) {
                v8.release(false);
            }
            v8 = null;
        });
        thread.quitSafely();
        handler = null;
    }

    @Override
    public void attach(V8 v8) {
        this.v8 = v8;
    }
}
