// Stand-in for Adjust's event (com.adjust.sdk:adjust-android): a token and its callback parameters, logged by Adjust.trackEvent.
package com.adjust.sdk

class AdjustEvent(val eventToken: String) {
    val callbackParameters = mutableMapOf<String, String>()

    fun addCallbackParameter(key: String, value: String) {
        callbackParameters[key] = value
    }
}
