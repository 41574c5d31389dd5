package com.clevertap.clevertap_plugin.isolate;

import M8.i_2;

public abstract class CleverTapBackgroundIsolateExecutor implements i_2.c_2 {
    public static long a(CleverTapBackgroundIsolateExecutor executor) {
        // Never returns, because throw null raises NullPointerException on every call.
        throw null;
    }
}
