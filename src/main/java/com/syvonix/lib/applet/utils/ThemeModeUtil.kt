/*
 * Decides whether applet screens should be light or dark and keeps the JS service informed of
 * system theme changes. The theme style from UIConfig (0 light, 1 dark, 2 auto, with null treated
 * as 0) drives isNeedSetDarkMode, which picks the page theme JSON and the bottom sheet style.
 * configActivityDarkMode maps the same style onto AppCompat local night modes. In auto mode, the
 * host app's night mode arrives in the home activity's intent and is cached per applet id in
 * hostNightModeMap for later activities. The last seen system theme is kept in SharedPreferences
 * so that a change can be detected.
 */
package com.syvonix.lib.applet.utils

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.appId
import com.syvonix.lib.applet.modules.about.AboutAppletActivity
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeLocationSettingActivity
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeManageActivity
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeSettingActivity
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.feedback.BaseFeedBackActivity
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import com.syvonix.lib.applet.modules.store.FinAppletTypeInfoActivity
import com.syvonix.lib.applet.modules.webview.WebViewActivity
import com.syvonix.lib.applet.service.JSEngineView
import org.json.JSONObject

object ThemeModeUtil {

    private const val TAG = "ThemeModeUtil"
    private const val KEY_THEME_MODE = "theme_mode"
    private const val EVENT_NOTIFY_THEME_CHANGE = "onThemeUpdate"
    private const val KEY_JSON_THEME = "__theme__"
    const val LIGHT = "light"
    const val DARK = "dark"

    /**
     * Written only when a FinAppHomeActivity is configured in auto mode, and read by other
     * activities using the applet id in their intent; nothing here removes entries.
     */
    private val hostNightModeMap = HashMap<String, Int>()

    @JvmStatic
    fun checkSystemThemeModeChange(context: Context, appService: JSEngineView, appConfig: AppConfig) {
        // When dark mode is off in the applet config, nothing is sent and the stored theme is not
        // updated either.
        if (!appConfig.darkMode) {
            return
        }
        val newThemeMode = getCurrentThemeMode(context)
        val cacheThemeMode = getStoredThemeMode(context)
        // An empty stored value means no theme was saved yet, so the first call only records the
        // mode. For example, if the stored value is light and the system is now dark, the call
        // sends {"theme":"dark"}.
        if (cacheThemeMode.isNotEmpty() && newThemeMode != cacheThemeMode) {
            appService.notifyServiceSubscribeHandler(EVENT_NOTIFY_THEME_CHANGE, JSONObject().apply {
                put("theme", newThemeMode)
            }.toString())
        }
        storeThemeMode(context, newThemeMode)
    }

    /**
     * Returns the dark or light object under __theme__ in the given config. It returns null when
     * uiConfig, the __theme__ object or the chosen variant is missing.
     */
    @JvmStatic
    fun getThemeModeConfig(context: Context, config: JSONObject): JSONObject? {
        val uiConfig = FinAppEnv.finAppConfig.uiConfig
        uiConfig?.let {
            val themeJson = config.optJSONObject(KEY_JSON_THEME)
            themeJson?.let {
                return if (isNeedSetDarkMode(uiConfig, context)) {
                    themeJson.optJSONObject(DARK)
                } else {
                    themeJson.optJSONObject(LIGHT)
                }
            }
        }
        return null
    }

    @JvmStatic
    fun getCurrentThemeMode(context: Context): String {
        // Masking keeps only the night bits of uiMode, so both undefined and no count as light.
        val nightModeFlags = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            DARK
        } else {
            LIGHT
        }
    }

    /**
     * Maps only the night bits of uiMode to a label, and any other masked value gives Unknown.
     */
    @JvmStatic
    fun getNightModeString(uiMode: Int): String {
        return when (uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_UNDEFINED -> "UNDEFINED"
            Configuration.UI_MODE_NIGHT_YES -> "YES"
            Configuration.UI_MODE_NIGHT_NO -> "NO"
            else -> "Unknown"
        }
    }

    // Theme style values: 0 light, 1 dark, 2 automatic
    @JvmStatic
    fun isNeedSetDarkMode(uiConfig: FinAppConfig.UIConfig?, context: Context): Boolean {
        val themeStyleMode = getThemeStyleMode(uiConfig)
        // && binds tighter than ||, so the result is dark when the style is 1, or when the style
        // is 2 and the system is dark. Style 0 or any other value gives light.
        val needSetDark = themeStyleMode == 2 && getCurrentThemeMode(context) == DARK
                || themeStyleMode == 1
        return needSetDark
    }

    @JvmStatic
    fun isThemeStyleAuto(uiConfig: FinAppConfig.UIConfig?): Boolean {
        return getThemeStyleMode(uiConfig) == 2
    }

    @JvmStatic
    fun isAutoAdapterDarkMode(uiConfig: FinAppConfig.UIConfig?): Boolean {
        return isThemeStyleAuto(uiConfig)
    }

    @JvmStatic
    fun getBottomSheetStyle(uiConfig: FinAppConfig.UIConfig?, context: Context): Int {
        val needSetDark = isNeedSetDarkMode(uiConfig, context)
        return if (needSetDark) {
            R.style.FinAppletTheme_BottomSheet_Dark
        } else {
            R.style.FinAppletTheme_BottomSheet
        }
    }

    internal fun getThemeStyleMode(uiConfig: FinAppConfig.UIConfig?): Int {
        return uiConfig?.themeStyle ?: 0
    }

    internal fun checkConfigActivityDarkMode(
            activity: BaseActivity,
            uiConfig: FinAppConfig.UIConfig?,
            homeAppId: String? = null
    ) {
        // Activities not in the shouldConfig list are left unchanged by this path.
        if (shouldConfig(activity)) {
            configActivityDarkMode(activity, uiConfig, homeAppId)
        }
    }

    private fun shouldConfig(activity: BaseActivity): Boolean {
        return activity is AboutAppletActivity
                || activity is AppletScopeLocationSettingActivity
                || activity is AppletScopeManageActivity
                || activity is AppletScopeSettingActivity
                || activity is BaseFeedBackActivity
                || activity is FinAppletTypeInfoActivity
                || activity is WebViewActivity
                || activity is MediaViewerActivity
    }

    @JvmStatic
    fun configActivityDarkMode(
            activity: BaseActivity,
            uiConfig: FinAppConfig.UIConfig?,
            homeAppId: String? = null
    ) {
        val configNightMode = getThemeStyleMode(uiConfig)
        FLog.d(TAG, "activity:${activity.javaClass.simpleName} " +
                "configActivityDarkMode:$configNightMode uiConfig:${gSon.toJson(uiConfig)}")
        // A style other than 0, 1 or 2 matches no branch and leaves the activity's night mode
        // untouched.
        when (configNightMode) {
            0 -> {
                setLocalNightMode(activity, AppCompatDelegate.MODE_NIGHT_NO)
            }
            1 -> {
                setLocalNightMode(activity, AppCompatDelegate.MODE_NIGHT_YES)
            }
            2 -> {
                // Follow the host app's night mode, remembered per applet id
                val nightMode: Int = if (activity is FinAppHomeActivity) {
                    val appNightMode = activity.intent.getIntExtra(
                            "hostAppNightMode", AppCompatDelegate.getDefaultNightMode()
                    )
                    // homeAppId must be non-null here or !! throws NullPointerException. The mode
                    // is stored so that later activities with the same applet id can reuse it.
                    hostNightModeMap[homeAppId!!] = appNightMode
                    appNightMode
                } else {
                    val appId = activity.intent.appId
                    // If no home activity stored a mode for this id, the app-wide default night
                    // mode applies.
                    hostNightModeMap[appId] ?: AppCompatDelegate.getDefaultNightMode()
                }
                setLocalNightMode(activity, nightMode)
            }
        }
    }

    private fun setLocalNightMode(activity: AppCompatActivity, mode: Int) {
        val systemNightMode = AppCompatDelegate.getDefaultNightMode()
        FLog.d(TAG, "setLocalNightMode: $mode, defaultNightMode: $systemNightMode")
        // The local mode is written only when it differs from the default night mode. For example,
        // a requested MODE_NIGHT_YES while the default is also MODE_NIGHT_YES writes nothing.
        if (mode != systemNightMode) {
            activity.delegate.localNightMode = mode
        }
    }

    @JvmStatic
    fun getStoredThemeMode(context: Context): String {
        // Both methods below use the preferences file named after the package name.
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // A missing key gives an empty string, which checkSystemThemeModeChange treats as nothing
        // stored yet.
        return sp.getString(KEY_THEME_MODE, null) ?: ""
    }

    @JvmStatic
    fun storeThemeMode(context: Context, themeMode: String) {
        val sp = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        sp.edit().run {
            putString(KEY_THEME_MODE, themeMode)
            apply()
        }
    }
}
