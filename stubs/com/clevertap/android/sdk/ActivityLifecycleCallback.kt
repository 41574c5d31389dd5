// Stand-in for CleverTap's ActivityLifecycleCallback (com.clevertap.android:clevertap-android-sdk): there are no sessions to track.
package com.clevertap.android.sdk

import android.app.Application

object ActivityLifecycleCallback {
    @JvmStatic
    fun register(application: Application) {}
}
