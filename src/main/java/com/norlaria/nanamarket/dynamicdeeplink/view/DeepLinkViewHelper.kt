package com.norlaria.nanamarket.dynamicdeeplink.view

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.norlaria.nanamarket.R
import android.content.Intent
import androidx.lifecycle.Observer
import com.norlaria.nanamarket.login.ActivationActivity
import com.norlaria.nanamarket.login.MobileNumberActivity
import com.norlaria.nanamarket.map.AddressMapsActivity
import sa.pellario.home.presentation.HomeActivity

/** Where the splash and the deep-link screens send the user. */
object DeepLinkViewHelper {

    /** Opens the home screen as the root of a new task. */
    fun openMainScreen(activity: Activity, fromDeepLink: Boolean) {
        HomeActivity.launch(activity)
    }

    /**
     * Follows LoginViewModel's navigation steps: 1 and 8 log in with a mobile number, 2 verifies
     * the device, 3 lets a guest pick a location, 4 opens the home screen. Other values stay put.
     */
    fun createNavigationObserver(activity: Activity) = Observer<Int?> { step ->
        when (step) {
            1, 8 -> activity.startActivity(Intent(activity, MobileNumberActivity::class.java))
            2 -> ActivationActivity.start2(activity, true)
            3 -> activity.startActivity(
                Intent(activity, AddressMapsActivity::class.java)
                    .putExtra("OPEN_FROM", activity.javaClass.simpleName)
            )
            4 -> openMainScreen(activity, false)
            else -> return@Observer
        }
        activity.finish()
    }

    /** Tells the user when a link could not be opened (a failed load or an unknown action). */
    fun dialogObserver(activity: DynamicLinkActivity) = Observer<Boolean> { failed ->
        if (!failed || activity.dialog?.isShowing == true) return@Observer
        activity.dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.deep_link_error)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun openDeepLink(activity: DynamicLinkActivity, url: String) {
        activity.deepLinkViewModel.processLink(url)
    }
}
