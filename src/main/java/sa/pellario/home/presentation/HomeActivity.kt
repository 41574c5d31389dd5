/*
 * Hosts the home navigation graph and feeds its start destination with two launch extras, a
 * business sector string and deep link store data, removing them from the intent once read. A new
 * intent replaces the current one and reopens the start destination with its extras. On creation
 * it may show an update dialog driven by the cached remote config, and links reported through
 * LinkOpenListener go to handleUrl.
 */
package sa.pellario.home.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.navOptions
import androidx.navigation.fragment.NavHostFragment
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.DialogBuilder
import com.norlaria.nanamarket.R
import dagger.hilt.android.AndroidEntryPoint
import sa.pellario.home.presentation.storeList.StoresListData
import apputils.AppUtils
import com.norlaria.nanamarket.dynamicdeeplink.view.DynamicLinkActivity

@AndroidEntryPoint(DynamicLinkActivity::class)
class HomeActivity : Hilt_HomeActivity(), LinkOpenListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Setting the graph with this bundle passes the extras as arguments to the start
        // destination.
        getNavHost().setGraph(R.navigation.home_nav_graph, buildNavArgs())
        showUpdateDialog()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the held intent so buildNavArgs reads the new intent's extras.
        setIntent(intent)
        // Setting the same graph again would keep its destinations, so the start destination opens
        // anew in place of the back stack, with the new intent's data.
        getNavHost().navigate(R.id.homeFragment, buildNavArgs(), navOptions { popUpTo(R.id.home_nav_graph) { inclusive = true } })
    }

    /**
     * Either value is null when its extra is missing; the bundle then holds a null under that key.
     */
    private fun buildNavArgs() = bundleOf(
        "BUSINESS_SECTOR" to intent.getStringExtra("BUSINESS_SECTOR"),
        "STORES_DEEPLINK_RESPONSE" to intent.getParcelableExtra<StoresListData>("STORES_DEEPLINK_RESPONSE")
    ).also {
        // Removing the extras after reading means a later call on the same intent object builds a
        // bundle of nulls instead of replaying the deep link.
        intent.removeExtra("BUSINESS_SECTOR")
        intent.removeExtra("STORES_DEEPLINK_RESPONSE")
    }

    private fun getNavHost(): NavController {
        // The cast throws if the container holds no NavHostFragment.
        return (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
    }

    private fun showUpdateDialog() {
        // Both buttons store this flag as true, so once the user answers, the dialog is not shown
        // again.
        if (!AppController.preferences.getBoolean("HIDE_ANDROID_REMINDME_UPDATE", false)) {
            // A missing cached config or android section counts as no forced update, so no dialog
            // is shown.
            if (AppController.cachedConfig?.android?.isForceUpdate == true) {
                val dialogBuilder = DialogBuilder(this)
                // build may return null, in which case nothing is shown.
                dialogBuilder
                    .setLayout(R.layout.dialog_main_ui)
                    .setTitle(AppController.cachedConfig?.android?.updateTitle ?: "")
                    .setMessage(AppController.cachedConfig?.android?.updateDescription ?: "")
                    .setNegativeText(getString(R.string.remind_me_later_txt))
                    .setCancelable(false)
                    .setPositiveText(getString(R.string.update))
                    .setOnPositiveClick {
                        this@HomeActivity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                AppUtils.getStoreLink(this@HomeActivity)
                            ).apply {
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                            })
                        AppController.preferences.edit().putBoolean("HIDE_ANDROID_REMINDME_UPDATE", true).apply()
                        dialogBuilder.dialog.dismiss()
                    }
                    .setOnNegativeClick {
                        dialogBuilder.dialog.dismiss()
                        AppController.preferences.edit().putBoolean("HIDE_ANDROID_REMINDME_UPDATE", true).apply()
                    }.build()?.run { show() }
            }
        }
    }

    companion object Launcher {

        /**
         * Clearing the task makes this activity the only one in it; NEW_TASK allows starting it
         * from a context that is not an activity.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
    }

    override fun onLinkOpened(link: String) {
        handleUrl(link)
    }
}
