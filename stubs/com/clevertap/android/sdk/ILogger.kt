// Stand-in for CleverTap's ILogger (com.clevertap.android:clevertap-android-sdk).
package com.clevertap.android.sdk

interface ILogger {
    fun verbose(message: String?)
}
