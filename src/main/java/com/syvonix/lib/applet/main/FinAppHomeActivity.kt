package com.syvonix.lib.applet.main

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.main.launch.LaunchController
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.orientation.ObserverRegistry
import com.syvonix.lib.applet.sync.AppSyncManager
import com.syvonix.lib.applet.utils.ThemeModeUtil

/**
 * The home of a running applet: its [AppHost] shows the applet the intent's EXTRA_FIN_APP_INFO
 * names, from its package on the device (unpacked from the package the info's appPath names where it changed): the page stack, or the web view of an offline-web applet,
 * or a game's view. Back closes the page on top; on the last page it closes the applet.
 */
class FinAppHomeActivity : BaseActivity() {

    private lateinit var appHost: AppHost

    fun getHost(): Host? = if (::appHost.isInitialized) appHost else null

    fun getAppHost(): AppHost = appHost

    fun getFinAppContext(): FinContext = FinContext(appHost)

    /** The view the applet shows in. */
    fun getContainer(): Host.HostContainerView = appHost.getView()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The applet side runs with the config the host app's service started it with.
        FinAppEnv.setup(getGSon().fromJson(intent.getStringExtra("finAppConfig"), FinAppConfig::class.java) ?: FinAppConfig(),
            intent.getBooleanExtra(EXTRA_IS_SINGLE_TASK, false))
        // The night mode goes before the views are made; the host app's (themeStyle 2) is kept for the applet's screens.
        intent.finAppInfo?.let {
            val config = if (FinAppEnv.isAppletProcess) FinAppEnv.finAppConfig else FinAppClient.finAppConfig
            ThemeModeUtil.configActivityDarkMode(this, config?.uiConfig, it.appId)
        }
        super.onCreate(savedInstanceState)
        val finAppInfo = intent.finAppInfo
        if (finAppInfo == null) {
            FLog.w(TAG, "no applet to show")
            finish()
            return
        }
        appHost = AppHost(this, finAppInfo, intent.getBooleanExtra(EXTRA_IS_SINGLE_TASK, false),
            intent.getBooleanExtra(EXTRA_IS_OFFLINE_ENABLED, false), emptyList(), emptyList(), null, null)
        setContentView(appHost.getContainer())
        // The package on the device is brought up to the applet's version first; the applet shows once it is.
        AppSyncManager().sync(appHost, object : FinSimpleCallback<Any>() {
            override fun onSuccess(result: Any) = showApplet(finAppInfo)

            override fun onError(code: Int, error: String?) =
                LaunchController(appHost).showError(Error(code, getString(R.string.fin_applet_error_title), error), true)
        })
        ObserverRegistry.attach(this)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val pageManager = appHost.getPageManager()
                if (pageManager != null && pageManager.pages.isNotEmpty()) pageManager.navigateBack() else appHost.finishOrMoveBack(false)
            }
        })
    }

    private fun showApplet(finAppInfo: FinAppInfo) {
        appHost.onCreateHost()
        // The tab bar is there before the pages show.
        appHost.initTabBarOnConfig()
        val apisManager = appHost.getAppletLoader().apisManager
        when {
            finAppInfo.isOfflineWeb -> appHost.initAppletView(apisManager)
            finAppInfo.isGame -> appHost.initGame(appHost.getJsEngineView(), apisManager)
            else -> appHost.initContentView()
        }
        appHost.updateTaskDescription()
        if (appHost.finAppConfig.uiConfig != null) appHost.applyFloatWindowConfig()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (::appHost.isInitialized) ThemeModeUtil.checkSystemThemeModeChange(this, appHost.getJsEngineView(), appHost.appConfig)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (::appHost.isInitialized) appHost.hotLaunch(intent)
    }

    companion object {
        private const val TAG = "FinAppHomeActivity"
        const val EXTRA_IS_SINGLE_TASK = "EXTRA_IS_SINGLE_TASK"
        const val EXTRA_IS_OFFLINE_ENABLED = "EXTRA_IS_OFFLINE_ENABLED"
    }
}

/** The applet an intent starts (its EXTRA_FIN_APP_INFO); null where it names none or its JSON is not an applet's. */
fun getFinAppInfo(intent: Intent): FinAppInfo? {
    val json = intent.getStringExtra("EXTRA_FIN_APP_INFO") ?: return null
    return runCatching { getGSon().fromJson(json, FinAppInfo::class.java) }.getOrNull()
}
