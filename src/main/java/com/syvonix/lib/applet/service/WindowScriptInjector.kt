/*
 * Builds the globals an applet's JavaScript expects, in three forms: a script tag spliced into
 * page HTML, direct V8 globals for the J2V8 engine, and javascript: lines for H5 pages. Launch
 * options, extended user info and account info come from shared JSON helpers, so the HTML and V8
 * paths report the same path, query and ids. Network status and canvas support are read from the
 * device on every build, not cached.
 */
package com.syvonix.lib.applet.service

import android.content.Context
import com.eclipsesource.v8.V8
import com.syvonix.lib.applet.canvas.FinCanvasManager
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.debug.mode.DebugModeResolver
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.common.getNetworkStatus
import com.syvonix.lib.applet.modules.common.getWeakNetworkInfo
import com.syvonix.lib.applet.modules.ext.defaultIfEmptyLazy
import com.syvonix.lib.applet.modules.ext.isNotEmpty
import com.syvonix.lib.applet.modules.log.FLog
import org.json.JSONObject

object WindowScriptInjector {

    @JvmStatic
    fun injectScriptIntoHtml(
        context: Context,
        html: String,
        useNativeComponent: Boolean,
        finclipTongceng: String?,
        pageCountLimit: Int,
        enableDebug: Boolean,
        startParams: FinAppInfo.StartParams?,
        appConfig: AppConfig,
        menuButtonRect: JSONObject?,
        extUserInfo: JSONObject?,
        accountInfo: JSONObject?,
        supportTextAreaLineHeight: Boolean?
    ): String {
        val script = "<script>" +
                buildInjectScript(context, useNativeComponent, finclipTongceng, pageCountLimit, enableDebug, startParams, appConfig, menuButtonRect, extUserInfo, accountInfo, supportTextAreaLineHeight) +
                "</script>"
        // String.replace swaps every literal "<head>". HTML whose head tag has attributes, such as
        // <head lang="en">, gets nothing injected.
        return html.replace("<head>", "<head>\n  $script")
    }

    private fun buildInjectScript(
        context: Context,
        useNativeComponent: Boolean,
        finclipTongceng: String?,
        pageCountLimit: Int,
        enableDebug: Boolean,
        startParams: FinAppInfo.StartParams?,
        appConfig: AppConfig,
        menuButtonRect: JSONObject?,
        extUserInfo: JSONObject?,
        accountInfo: JSONObject?,
        supportTextAreaLineHeight: Boolean?
    ): String {
        return StringBuilder().apply {
            if (useNativeComponent) {
                append("window.__fcjs_liveComponetUseNative = true; ")
            }

            // Null or blank values are skipped. A non-blank value is written unquoted, so it must
            // already be a valid JavaScript expression, such as true.
            finclipTongceng.takeIf { !it.isNullOrBlank() }?.let {
                append("window.isSupportFinclipTongceng = $it; ")
            }

            val currentStatus = getNetworkStatus(context)
            val networkInfo = getWeakNetworkInfo(currentStatus).toString()
            append("window.__fcjs_user_data_path ='finfile://usr'; ")
            append("window.isSupportFinclipWebsocket='true'; ")
            append("window.__enableDebug = $enableDebug; ")
            append("window.__fcjs_environment = 'miniprogram'; ")
            // The launch options JSON is written as an object literal, not a string.
            append("window._launchOption = ${buildLaunchOptions(startParams, appConfig)}; ")
            append("window.__pageCountLimit = $pageCountLimit; ")
            append("window.__networkStatus = $networkInfo; ")
            val activity = context
            // Canvas support is only queried from a live FinAppHomeActivity; for any other context
            // the global stays undefined. The value is quoted, so script sees the string 'true' or
            // 'false'.
            if (activity is FinAppHomeActivity && !activity.isDestroyed) {
                append("window.isNewCanvasSupported = '${FinCanvasManager.getInstance(activity).isNewCanvasSupported()}';")
            }

            if (menuButtonRect != null) {
                append("__fcjs_menuButtonBoundingClientRect = $menuButtonRect; ")
            }

            if (extUserInfo != null) {
                append("window.__ext_user_info = $extUserInfo; ")
            }

            if (accountInfo != null) {
                append("window.__accountInfo = $accountInfo; ")
            }

            // A null value counts as false, and the flag is then left unset.
            if (supportTextAreaLineHeight == true) {
                append("window.isSupportTextAreaLineHeight = true; ")
            }
        }.toString().also {
            FLog.d("InjectJSToWindow", "script:$it")
        }
    }

    @JvmStatic
    fun buildLaunchOptions(startParams: FinAppInfo.StartParams?, appConfig: AppConfig): String {
        // For example, with no start params and root "pages/index.html" the result is
        // {"path":"pages/index"}. An empty pageURL also falls back to the root path, and a
        // trailing .html is stripped either way.
        val launchInfo = JSONObject()

        if (startParams == null) {
            val path = appConfig.getRootPath().removeSuffix(".html")
            launchInfo.put("path", path)
        } else {
            val path = startParams.pageURL.defaultIfEmptyLazy {
                appConfig.getRootPath()
            }.removeSuffix(".html")

            launchInfo.put("path", path)

            // Tracing "a=1&b&c=2=3&=x": a becomes "1". b has no '=' and is dropped. c splits into
            // three parts and keeps only "2". =x is dropped because its '=' is at index 0. A
            // repeated key keeps its last value.
            startParams.launchParams
                ?.takeIf { !it.isBlank() }
                ?.split("&")
                ?.apply {
                    val query = JSONObject()
                    this.forEach {
                        if (it.indexOf("=") > 0) {
                            val split = it.split("=")
                            query.put(split[0], split[1])
                        }
                    }
                    // An empty object {} is still added when no pair survives.
                    launchInfo.put("query", query)
                }

            startParams.referrerInfo?.let {
                launchInfo.put("referrerInfo", it)
            }
        }

        return launchInfo.toString()
    }

    @JvmStatic
    fun addGlobalsToV8(host: Host, v8: V8) {
        val activity = host.activity
        v8.add("__fcjs_user_data_path", "finfile://usr")
        v8.add("isSupportFinclipWebsocket", "true")
        v8.add("__pageCountLimit", host.finAppConfig.pageCountLimit)
        v8.add("__enableDebug", DebugModeResolver.resolveDebugMode(activity, host.finAppConfig, host.finAppInfo))
        v8.add("_launchOption", buildLaunchOptions(host.runtimeInfo().startParams, host.appConfig))

        val currentStatus = getNetworkStatus(activity)
        val networkInfo = getWeakNetworkInfo(currentStatus).toString()
        v8.add("__networkStatus", networkInfo)

        if (!activity.isDestroyed) {
            v8.add("isNewCanvasSupported", FinCanvasManager.getInstance(activity).isNewCanvasSupported())
        }

        if (host is AppHost) {
            // The menu rect global is set only for an AppHost whose host view exists.
            host.hostView?.getMenuButtonRect()?.run {
                v8.add("__fcjs_menuButtonBoundingClientRect", this.toString())
            }
        }

        v8.add("__ext_user_info", buildExtUserInfo(host).toString())

        v8.add("__accountInfo", buildAccountInfo(host.finAppInfo).toString())
    }

    @JvmStatic
    fun buildH5InjectScript(isExternal: Boolean, pageCountLimit: Int?): String {
        return StringBuilder().apply {
            append("javascript:window.__fcjs_environment = 'miniprogram'; ")
            append("javascript:if(!window.FinChatJSBridge) { window.FinChatJSBridge = {subscribeHandler: function() {}}}; ")
            if (isExternal) {
                append("javascript:window.__fcjs_user_data_path = 'finfile://usr'; ")
                // A null pageCountLimit is written as the literal null.
                append("javascript:window.__pageCountLimit = $pageCountLimit; ")
            }
        }.toString().also {
            FLog.d("InjectJSToWindow", "script(${if (isExternal) "external " else ""}h5):$it")
        }
    }

    @JvmStatic
    fun buildExtUserInfo(host: Host): JSONObject {
        return JSONObject().apply {
            val userId = host.finAppConfig.userId
            val phone = host.finAppConfig.phone
            val server = host.storeConfig().apiServer
            val channel = host.finAppConfig.channel

            put("apiServer", server)
            put("appId", host.appId)
            if (userId.isNotEmpty()) {
                put("userId", userId)
            }
            if (phone.isNotEmpty()) {
                put("phone", phone)
            }
            if (channel.isNotEmpty()) {
                put("channel", channel)
            } else {
                put("channel", host.activity.packageName)
            }
        }
    }

    @JvmStatic
    fun buildAccountInfo(finAppInfo: FinAppInfo): JSONObject {
        // Describes the applet itself, with its title as nickname and its avatar as icon.
        return JSONObject().apply {
            put("appId", finAppInfo.appId)
            put("nickname", finAppInfo.appTitle)
            put("icon", finAppInfo.appAvatar)
        }
    }
}
