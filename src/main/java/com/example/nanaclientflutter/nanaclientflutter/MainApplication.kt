package com.example.nanaclientflutter.nanaclientflutter

import C8.a_2
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.e_2
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Forwards the host activity's configuration changes to registered listeners. Obtain it through
 * getOrCreate so an activity reuses one instance.
 */
class MainApplication : a_2() {

    var cleverTapAPI: CleverTapAPI? = null

    var analytics: FirebaseAnalytics? = null

    override fun onCreate() {
        // Runs before super.onCreate(), ahead of every other setup step here.
        e_2.b(this)
        super.onCreate()
        analytics = FirebaseAnalytics.getInstance(this)
        cleverTapAPI = CleverTapAPI.t0(applicationContext)
        // analytics is assigned above, so the callback can write the property as soon as it fires.
        cleverTapAPI?.m0(
            this::updateObjectId)
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    // Stores the CleverTap ID as a Firebase Analytics user property.
    private fun updateObjectId(objectId: String?) {
        analytics?.setUserProperty("ct_objectId", cleverTapAPI?.l0())
    }
}
