package apputils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object AppUtils {
    /**
     * A launcher intent that reaches an activity which is not the task root comes from a launcher
     * that restarted a running app: that copy finishes, and the running task shows instead.
     */
    fun isValidLaunch(activity: Activity): Boolean {
        val intent = activity.intent
        if (!activity.isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            Intent.ACTION_MAIN == intent.action
        ) {
            activity.finish()
            return false
        }
        return true
    }

    fun getStoreLink(context: Context): Uri = Uri.parse("market://details?id=" + context.packageName)
}
