package com.syvonix.lib.applet.main.launch

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.main.PageManager
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.network.api.ApiClient
import com.syvonix.lib.applet.network.api.ApiService
import com.syvonix.lib.applet.page.view.CapsuleView
import com.syvonix.lib.applet.store.AppletStore
import com.syvonix.lib.applet.store.StoreManager

/**
 * A launch of the host's applet: what it reads of the host (its activity, applet, config, page
 * stack, capsule), the controller of the applet's run, and the store the applet is checked against.
 */
abstract class Launcher(val host: Host) {

    /** What a launch tells its host (the home activity's AppHost). */
    interface Callbacks {
        fun onAppHotLaunchStart()
    }

    /** The applet store as a launch uses it: the applets the device keeps ([dao]) and the launch's timed steps. */
    class LaunchStore(private val host: Host) {
        val dao: AppletStore get() = StoreManager.getOrCreate(host.activity.application).appletStore

        fun record(name: String, startTime: Long = System.currentTimeMillis()) = host.tracer.record(name, startTime)
    }

    val activity: FragmentActivity get() = host.activity
    val appInfo: FinAppInfo get() = host.finAppInfo
    val config: FinAppConfig get() = host.finAppConfig
    val launchController = LaunchController(host)
    val callbacks: Callbacks get() = host as Callbacks
    val pageStack: PageManager? get() = host.pageManager
    val capsuleView: CapsuleView? get() = host.page.findViewById(R.id.capsuleView)
    val appletStore = LaunchStore(host)
    val apiService: ApiService get() = ApiClient.getApiService()
    val launchParams: String? get() = appInfo.startParams?.launchParams

    /** The launch screen: the applet's name over its pages while the launch is under way. */
    val splashView: View? by lazy {
        TextView(activity).apply {
            text = appInfo.appTitle
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
        }
    }

    /** The launched applet shows: the launch screen goes. */
    fun showLaunch() {
        splashView?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    /** The launch begins now. */
    open fun onLaunch() {
        appInfo.startTime = System.currentTimeMillis()
    }
}
