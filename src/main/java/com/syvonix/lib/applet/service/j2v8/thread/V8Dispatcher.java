/*
 * Declares a dispatcher contract for posting runnables, starting, releasing and attaching a V8
 * runtime.
 */
package com.syvonix.lib.applet.service.j2v8.thread;

import com.eclipsesource.v8.V8;

public interface V8Dispatcher {

    void post(Runnable runnable);

    void start();

    void release();

    void attach(V8 v8);
}
