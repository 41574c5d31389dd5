/*
 * Application startup for the Flutter app. CleverTap's activity lifecycle callback is registered
 * before the superclass onCreate runs. Firebase Analytics and the default CleverTap instance are
 * then obtained, CleverTap's ID is requested through the updateObjectId callback, and finally
 * Firebase is initialized with Crashlytics collection turned on.
 */
package com.example.nanaclientflutter.nanaclientflutter

import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.flutter.app.FlutterApplication

class MainApplication : FlutterApplication() {

    var cleverTapAPI: CleverTapAPI? = null

    var analytics: FirebaseAnalytics? = null

    override fun onCreate() {
        ActivityLifecycleCallback.register(this)
        super.onCreate()
        analytics = FirebaseAnalytics.getInstance(this)
        cleverTapAPI = CleverTapAPI.getDefaultInstance(applicationContext)
        cleverTapAPI?.getCleverTapID(
            this::updateObjectId)
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    // Stores the CleverTap ID as a Firebase Analytics user property.
    private fun updateObjectId(objectId: String?) {
        analytics?.setUserProperty("ct_objectId", cleverTapAPI?.cleverTapID)
    }
}
