// Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics): logs what it is given, sends nothing.
package com.google.firebase.analytics

import android.content.Context
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun setUserProperty(name: String, value: String?) {
        Log.d("FirebaseAnalytics", "user property $name = $value")
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
