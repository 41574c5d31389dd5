/*
 * Abstract Flutter method-call handler whose static a returns the long stored as
 * userCallbackHandle.
 */
package com.clevertap.clevertap_plugin.isolate;

import io.flutter.plugin.common.MethodChannel;

public abstract class CleverTapBackgroundIsolateExecutor implements MethodChannel.MethodCallHandler {
    public static long a(CleverTapBackgroundIsolateExecutor executor) {
        throw null;
    }
}
