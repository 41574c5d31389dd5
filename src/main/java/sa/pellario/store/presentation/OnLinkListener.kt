package sa.pellario.store.presentation

import android.app.Activity
import android.content.Intent
import com.norlaria.nanamarket.dynamicdeeplink.ForgroundDeepLinkActivity

/** A screen that opens the links its content reports (a banner's deep link). */
interface OnLinkListener {
    fun onLink(link: String)
}

/** Opens an in-app link the way a push's link opens while the app is in front. */
fun Activity.openLink(link: String) {
    startActivity(Intent(this, ForgroundDeepLinkActivity::class.java).putExtra("DEEP_LINK", link))
}
