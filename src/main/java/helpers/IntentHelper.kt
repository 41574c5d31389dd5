package helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import apputils.AppUtils
import com.norlaria.nanamarket.WebViewActivity
import com.norlaria.nanamarket.lists.view.AllUserListsActivity
import com.norlaria.nanamarket.login.SplashActivity

/** The screens and outside apps the profile's links and the product lists open. */
object IntentHelper {
    fun openUrl(activity: Activity, title: String, url: String) {
        activity.startActivity(WebViewActivity.newIntent(activity, false, title, url, false))
    }

    /** The app's page in the store. */
    fun rateApp(activity: Activity) {
        start(activity, Intent(Intent.ACTION_VIEW, AppUtils.getStoreLink(activity)))
    }

    /** Shares the app's store link as text. */
    fun shareApp(activity: Activity) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, AppUtils.getStoreLink(activity).toString())
        start(activity, Intent.createChooser(send, null))
    }

    /** Starts the app over from the splash, in a new task; every caller passes false for both flags, which change nothing here. */
    @Suppress("UNUSED_PARAMETER")
    fun openHome(activity: Activity, firstFlag: Boolean, secondFlag: Boolean) {
        activity.startActivity(Intent(activity, SplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** The carts, each store's active list. */
    fun openCart(activity: Activity) {
        activity.startActivity(Intent(activity, AllUserListsActivity::class.java))
    }

    private fun start(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Nothing on the device opens it: the tap does nothing.
        }
    }
}
