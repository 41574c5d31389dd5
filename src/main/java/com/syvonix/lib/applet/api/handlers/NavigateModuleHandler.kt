/*
 * Handles an applet's requests to open another applet, return to the applet that opened it, open
 * one from a QR code, or close itself. Each request method first checks its JSON parameters and
 * reports early problems through fail. Otherwise it hands the work to a receiver that
 * host.invokeAidlServerApi supplies to the block. In navigateToMiniProgram, results from the
 * receiver come back through FinAppCallback.Callback and are posted to the UI thread before they
 * reach the caller's ICallback. The other methods report success as soon as the receiver call
 * returns. One lazily built Gson instance serializes the start parameters and converts extraData.
 */
package com.syvonix.lib.applet.api.handlers

import android.app.Activity
import android.content.Intent
import android.os.RemoteException
import android.text.TextUtils
import com.syvonix.lib.applet.api.cancelAsFail
import com.syvonix.lib.applet.api.fail
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.ipc.FinAppCallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.ext.AppletPermissionUtils
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.utils.MainThreadHandler
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import org.json.JSONObject

internal class NavigateModuleHandler(private val host: Host) {

    /**
     * Built by GsonFactory on first use and then shared by both branches of navigateToMiniProgram.
     */
    private val gSon by lazy(GsonFactory)

    fun navigateToMiniProgram(param: JSONObject, callback: ICallback) {
        FLog.d(TAG, String.format("invoke event:%s, param:%s", "navigateToMiniProgram", param))
        if (AppletPermissionUtils.isNullOrEmpty(param)) {
            fail(callback, "param is null")
            return
        }

        val appId = param.optString("appId")
        if (appId.isEmpty()) {
            fail(callback, "invalid appId")
            return
        }

        val curAppId = host.appId
        if (appId == curAppId) {
            fail(callback, "can not navigate to  myself")
            return
        }

        // A path that arrives as the literal text "null" is treated as no path.
        val fullPath = param.optString("path").let {
            if (it == "null") "" else it
        }

        val pathMap = HashMap<String, String?>()
        // Splits at the first '?'. For example, "pages/a?x=1&y=2" gives path "pages/a" and query
        // "x=1&y=2". With no '?', the whole string is the path, no "query" key is stored, and
        // StartParams receives null for it.
        pathMap["path"] = fullPath.substringBefore("?", fullPath)
        val query = fullPath.substringAfter("?", "")
        if (query.isNotEmpty()) {
            pathMap["query"] = query
        }

        // The target applet receives the caller's appId. It also receives extraData, which is
        // turned from an org.json value into a Gson tree by writing it out as text and parsing it
        // again.
        val extra = JsonObject()
        extra.add("appId", JsonPrimitive(curAppId))
        param.opt("extraData")?.let {
            extra.add("extraData", gSon.fromJson(it.toString(), JsonElement::class.java))
        }

        val startParams = FinAppInfo.StartParams(pathMap["path"], pathMap["query"], null, extra)

        host.invokeAidlServerApi("navigateToApp") { receiver ->
            try {
                val finAppInfo = host.finAppInfo
                val apiServer = finAppInfo.finStoreConfig.apiServer

                // With no apiServer configured the plain navigateToApp call is used. Otherwise
                // navigateToAppWithApiServer is used, which also passes apiServer and the caller's
                // appId.
                if (TextUtils.isEmpty(apiServer)) {
                    receiver.navigateToApp(
                        finAppInfo.requestType,
                        appId,
                        gSon.toJson(startParams),
                        finAppInfo.extraData,
                        host.isSingleTask,
                        host.isOfflineEnabled,
                        finAppInfo.isForceUpdate,
                        object : FinAppCallback.Callback {
                            override fun onFailure(code: Int, message: String?) {
                                MainThreadHandler.runOnUiThread {
                                    fail(callback, message.orEmpty())
                                }
                            }

                            override fun onSuccess(result: String?) {
                                MainThreadHandler.runOnUiThread {
                                    // A result that is empty or not a JSON object reaches the
                                    // caller as onSuccess(null), not as a failure.
                                    val json = try {
                                        JSONObject(result.orEmpty())
                                    } catch (e: Exception) {
                                        null
                                    }
                                    callback.onSuccess(json)
                                }
                            }

                            // A cancel from the server is dropped, so the caller's callback is
                            // never invoked in that case.
                            override fun onCancel() {
                            }
                        })
                } else {
                    receiver.navigateToAppWithApiServer(
                        finAppInfo.requestType,
                        apiServer,
                        appId,
                        gSon.toJson(startParams),
                        curAppId,
                        finAppInfo.extraData,
                        host.isSingleTask,
                        host.isOfflineEnabled,
                        finAppInfo.isForceUpdate,
                        object : FinAppCallback.Callback {
                            override fun onFailure(code: Int, message: String?) {
                                MainThreadHandler.runOnUiThread {
                                    fail(callback, message.orEmpty())
                                }
                            }

                            override fun onSuccess(result: String?) {
                                MainThreadHandler.runOnUiThread {
                                    val json = try {
                                        JSONObject(result.orEmpty())
                                    } catch (e: Exception) {
                                        null
                                    }
                                    callback.onSuccess(json)
                                }
                            }

                            override fun onCancel() {
                            }

                        })
                }
            } catch (e: RemoteException) {
                // A binder failure is turned into the generic "fail to navigate" message.
                e.printStackTrace()
                fail(callback, "fail to navigate")
            }
        }
    }

    /**
     * Applies the same appId checks as navigateToMiniProgram, but requires an "info" string, which
     * is forwarded unchanged. Success is reported as soon as the receiver call returns, without
     * waiting for any navigation result.
     */
    fun navigateToAppWithInfo(param: JSONObject, callback: ICallback) {
        FLog.d(TAG, String.format("invoke event:%s, param:%s", "navigateToMiniProgram", param))
        if (AppletPermissionUtils.isNullOrEmpty(param)) {
            fail(callback, "param is null")
            return
        }

        val appId = param.optString("appId")
        if (appId.isEmpty()) {
            fail(callback, "invalid appId")
            return
        }

        val curAppId = host.appId
        if (appId == curAppId) {
            fail(callback, "can not navigate to  myself")
            return
        }

        val info = param.optString("info")
        if (TextUtils.isEmpty(info)) {
            fail(callback, "info is null")
            return
        }

        host.invokeAidlServerApi("navigateToApp") { receiver ->
            try {
                receiver.navigateToAppWithInfo(appId, info, host.isSingleTask, host.isOfflineEnabled, host.finAppInfo.isForceUpdate)
                callback.onSuccess(null)
            } catch (e: RemoteException) {
                e.printStackTrace()
                fail(callback, "fail to navigate")
            }
        }
    }

    fun navigateBackMiniProgram(param: JSONObject, callback: ICallback) {
        FLog.d(TAG, String.format("invoke event:%s, param:%s", "navigateBackMiniProgram", param))
        // Going back is allowed only when this applet was opened by another one, which is recorded
        // in fromAppId.
        val fromAppId = host.finAppInfo.fromAppId
        if (fromAppId.isNullOrBlank()) {
            FLog.d(TAG, "navigateBackMiniProgram fromAppId is $fromAppId")
            fail(callback, "not MiniProgram can navigate back")
            return
        }

        val extraData = param.opt("extraData")
        host.invokeAidlServerApi("navigateBackApp") { receiver ->
            try {
                // A missing extraData is sent as "{}".
                receiver.navigateBackApp(host.appId, extraData?.toString() ?: "{}", fromAppId)
                // Clearing fromAppId after the call makes a second back request fail the blank
                // check above.
                host.finAppInfo.fromAppId = null
                // Success is reported before the applet is closed.
                callback.onSuccess(null)

                host.closeApplet()
            } catch (e: RemoteException) {
                e.printStackTrace()
                fail(callback, "fail to navigate")
            }
        }
    }

    /**
     * The callback is optional. When it is null, both the success report and the failure report
     * are skipped.
     */
    fun navigateToAppletFromQrCode(qrCode: String, callback: ICallback?) {
        FLog.i(TAG, "invoke navigateToAppletFromQrCode, qrCode: $qrCode")
        host.invokeAidlServerApi("navigateToAppByQrCode") { receiver ->
            try {
                receiver.navigateToAppByQrCode(qrCode, host.isSingleTask, host.isOfflineEnabled)
                callback?.onSuccess(null)
            } catch (e: RemoteException) {
                e.printStackTrace()
                if (callback != null) fail(callback, "fail to navigate")
            }
        }
    }

    /**
     * 关闭小程序
     */
    fun closeMiniProgram(callback: ICallback) {
        // Component hosts cannot close this way. Otherwise the applet is closed at once, and 500
        // ms later the server is asked to finish it. The caller gets success immediately, before
        // the delayed call runs, and a RemoteException in that call is only printed.
        FLog.e(TAG, "invoke mini-close")
        if (host.isComponent) {
            fail(callback, "not supported")
            return
        }
        host.closeApplet()
        MainThreadHandler.getHandler().postDelayed({
            host.invokeAidlServerApi("finishRunningApplet") { receiver ->
                try {
                    receiver.finishRunningApplet(host.appId)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        }, 500L)
        callback.onSuccess(null)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, callback: ICallback) {
        // Any result other than RESULT_OK cancels as a failure. An OK result does nothing here,
        // and requestCode and data are not read.
        if (resultCode != Activity.RESULT_OK) callback.cancelAsFail()
    }

    /**
     * A function object, so it can serve as the initializer passed to lazy.
     */
    private object GsonFactory : () -> Gson {
        override fun invoke(): Gson = Gson()
    }

    companion object {
        private const val TAG = "AppletNavigateModuleHandler"
    }
}
