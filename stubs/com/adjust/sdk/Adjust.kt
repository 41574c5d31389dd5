// Stand-in for Adjust (com.adjust.sdk:adjust-android): attribution needs Adjust's servers; the push token and the events are only logged.
package com.adjust.sdk

import android.content.Context
import android.util.Log

object Adjust {
    @JvmStatic
    fun setPushToken(token: String?, context: Context) {
        Log.d("Adjust", "push token $token")
    }

    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        Log.d("Adjust", "event ${event.eventToken} ${event.callbackParameters}")
    }
}
