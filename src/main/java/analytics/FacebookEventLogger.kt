package analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

/** App events for Facebook; the Facebook SDK is not part of this build, so they go to the log. */
class FacebookEventLogger private constructor() {

    fun logEvent(name: String, params: Bundle) {
        Log.d(TAG, "$name ${params.keySet().associateWith { params.get(it) }}")
    }

    companion object {
        private const val TAG = "FacebookEvents"
        private val instance = FacebookEventLogger()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
