package links

import android.app.Activity
import android.content.Intent
import com.norlaria.nanamarket.dynamicdeeplink.view.DeepLinkManager

object IntentLinkResolver {
    /**
     * The link is the intent's data URI, else its "data" extra (a push notification's link). It is
     * kept in DeepLinkManager for the screen that handles it; null when the intent carries none.
     */
    fun resolve(activity: Activity, intent: Intent?, onResolved: (String?) -> Unit) {
        val link = intent?.data?.toString() ?: intent?.getStringExtra("data")
        if (!link.isNullOrBlank()) DeepLinkManager.getInstance().deepLinkUrl = link
        onResolved(link)
    }
}
