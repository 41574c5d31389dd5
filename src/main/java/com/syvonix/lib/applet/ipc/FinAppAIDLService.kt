package com.syvonix.lib.applet.ipc

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteCallbackList
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.log.FLog

/**
 * The host app's side of its applets: each applet's host binds it, registers its callback and
 * calls the host app through it.
 */
class FinAppAIDLService : Service() {

    /** The running applets' hosts, told apart by their appId. */
    private val callbacks = RemoteCallbackList<IFinAppCallback>()

    private val server = object : IFinAppAidlServer.Stub() {

        override fun registerCallback(callback: IFinAppCallback) {
            callbacks.register(callback)
        }

        override fun unregisterCallback(callback: IFinAppCallback) {
            callbacks.unregister(callback)
        }

        // The host app registers no local interface that could answer an applet's request.
        override fun request(finAppInfo: String, callback: FinAppCallback) =
                callback.onFailure(-1, "no local interface request handler")

        override fun getUserInfo(callback: FinAppCallback) = callback.onFailure(-1, "no user info")

        // Another applet opens on the SDK's home activity, which this build does not hold.
        override fun navigateToApp(requestType: String?, appId: String, startParams: String, extraData: Map<String, Any>?,
                                   isSingleTask: Boolean, isOfflineEnabled: Boolean, isForceUpdate: Boolean,
                                   callback: FinAppCallback.Callback) = callback.onFailure(-1, "cannot open $appId")

        override fun navigateToAppWithApiServer(requestType: String?, apiServer: String, appId: String, startParams: String,
                                                fromAppId: String, extraData: Map<String, Any>?, isSingleTask: Boolean,
                                                isOfflineEnabled: Boolean, isForceUpdate: Boolean,
                                                callback: FinAppCallback.Callback) = callback.onFailure(-1, "cannot open $appId")

        /** Opens the applet [info] (its FinAppInfo's JSON) on the SDK's home activity. */
        override fun navigateToAppWithInfo(appId: String, info: String, isSingleTask: Boolean, isOfflineEnabled: Boolean,
                                           isForceUpdate: Boolean) {
            startActivity(Intent(this@FinAppAIDLService, FinAppHomeActivity::class.java)
                    .putExtra("EXTRA_FIN_APP_INFO", info)
                    .putExtra(FinAppHomeActivity.EXTRA_IS_SINGLE_TASK, isSingleTask)
                    .putExtra(FinAppHomeActivity.EXTRA_IS_OFFLINE_ENABLED, isOfflineEnabled)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        // The host app sets no animations of its own for the applets' activities.
        override fun getActivityTransitionAnim(): Map<String, Any>? = null

        override fun onNavigationBarCloseButtonClicked(appId: String) = FLog.d(TAG, "$appId closed by its close button")

        override fun navigateToAppByQrCode(qrCode: String, isSingleTask: Boolean, isOfflineEnabled: Boolean) =
                FLog.w(TAG, "cannot open $qrCode")

        /** The applet that opened [appId] comes to the front and gets [extraData] as its result. */
        override fun navigateBackApp(appId: String, extraData: String, fromAppId: String) {
            val from = runningApplet(fromAppId) ?: return
            from.moveTaskToFront()
            from.notifyAppletResult(FinAppProcess(from.processId, fromAppId), appId, extraData)
        }

        override fun finishRunningApplet(appId: String) {
            runningApplet(appId)?.let { callbacks.unregister(it) }
        }
    }

    private fun runningApplet(appId: String): IFinAppCallback? {
        val count = callbacks.beginBroadcast()
        try {
            return (0 until count).map { callbacks.getBroadcastItem(it) }.lastOrNull { it.appId == appId }
        } finally {
            callbacks.finishBroadcast()
        }
    }

    override fun onBind(intent: Intent?): IBinder = server

    companion object {
        private const val TAG = "FinAppAIDLService"
    }
}
