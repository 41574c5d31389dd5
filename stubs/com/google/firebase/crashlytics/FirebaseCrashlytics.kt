// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): collects and sends nothing.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {}

    fun setUserId(identifier: String) {}

    fun setCustomKey(key: String, value: String) {}

    fun log(message: String) {}

    /**
     * Dropped here; Crashlytics would send a non-fatal report.
     */
    fun recordException(throwable: Throwable) {}

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
