package screendata

import android.app.Activity
import com.google.gson.Gson

/**
 * Keeps data describing how a screen was opened in its intent, so it survives recreation.
 */
fun putScreenData(activity: Activity, key: String, data: Any) {
    activity.intent.putExtra(key, Gson().toJson(data))
}
