/*
 * A bound service that lets applet processes reach the host app: onBind returns one shared stub,
 * applets register their IFinAppCallback with it, and later calls find a running applet by appId
 * through runningApplet. Calls the host app cannot serve answer failure code -1 through their
 * callback, or only log when they have none. navigateToAppWithInfo and navigateBackApp act on
 * registered applets. Each record call hands its event to hostEventRecorder with sequence and
 * is_gray converted from text and DIRECT reporting. An applet must register before it can be
 * found, brought back or sent a result.
 */
package com.syvonix.lib.applet.ipc

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.IBinder
import android.os.RemoteCallbackList
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.modules.ext.addFlagsIf
import com.syvonix.lib.applet.modules.common.hostEventRecorder
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.report.ReportApi.ReportBehavior.DIRECT

/**
 * The host app's side of its applets: each applet's host binds it, registers its callback and
 * calls the host app through it.
 */
class FinAppAIDLService : Service() {

    /** The running applets' hosts, told apart by their appId. */
    private val callbacks = RemoteCallbackList<IFinAppCallback>()

    /**
     * Stub methods called from another process run on the binder thread pool, so they can overlap
     * with each other.
     */
    private val server = object : IFinAppAidlServer.Stub() {

        override fun registerCallback(callback: IFinAppCallback) {
            // Registering makes the applet findable by runningApplet. RemoteCallbackList keeps one
            // entry per binder, so a second register of the same callback changes nothing, and it
            // drops the entry itself when that applet's process dies.
            callbacks.register(callback)
        }

        override fun unregisterCallback(callback: IFinAppCallback) {
            // Unregistering a callback that is not listed does nothing.
            callbacks.unregister(callback)
        }

        // The host app registers no local interface that could answer an applet's request.
        override fun request(finAppInfo: String, callback: FinAppCallback) =
                callback.onFailure(-1, "no local interface request handler")

        // Every caller gets failure code -1 and no user info.
        override fun getUserInfo(callback: FinAppCallback) = callback.onFailure(-1, "no user info")

        // Another applet opens on the SDK's home activity, which this build does not hold.
        override fun navigateToApp(requestType: String?, appId: String, startParams: String, extraData: Map<String, Any>?,
                                   isSingleTask: Boolean, isOfflineEnabled: Boolean, isForceUpdate: Boolean,
                                   callback: FinAppCallback.Callback) = callback.onFailure(-1, "cannot open $appId")

        // Fails like navigateToApp, whatever store server or opener is given.
        override fun navigateToAppWithApiServer(requestType: String?, apiServer: String, appId: String, startParams: String,
                                                fromAppId: String, extraData: Map<String, Any>?, isSingleTask: Boolean,
                                                isOfflineEnabled: Boolean, isForceUpdate: Boolean,
                                                callback: FinAppCallback.Callback) = callback.onFailure(-1, "cannot open $appId")

        /** Opens the applet [info] (its FinAppInfo's JSON) on the SDK's home activity, its launch time set. */
        override fun navigateToAppWithInfo(appId: String, info: String, isSingleTask: Boolean, isOfflineEnabled: Boolean,
                                           isForceUpdate: Boolean) {
            // The info JSON is parsed with the shared Gson and stamped with this process's clock
            // as the call arrives. The intent carries it back as JSON with the client's
            // FinAppConfig, or a default one when the client has none. It also carries NEW_TASK,
            // because a service has no task of its own to start into.
            val finAppInfo = getGSon().fromJson(info, FinAppInfo::class.java).apply {
                launchTime = System.currentTimeMillis()
                // A false isForceUpdate leaves whatever flag the JSON already held.
                if (isForceUpdate) this.isForceUpdate = true
            }
            // A running applet gets the start on its home activity: a hot launch.
            startActivity(addFlagsIf(Intent(this@FinAppAIDLService, FinAppHomeActivity::class.java)
                    .putExtra("EXTRA_FIN_APP_INFO", getGSon().toJson(finAppInfo))
                    .putExtra("finAppConfig", getGSon().toJson(FinAppClient.finAppConfig ?: FinAppConfig()))
                    .putExtra(FinAppHomeActivity.EXTRA_IS_SINGLE_TASK, isSingleTask)
                    .putExtra(FinAppHomeActivity.EXTRA_IS_OFFLINE_ENABLED, isOfflineEnabled)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), Intent.FLAG_ACTIVITY_SINGLE_TOP) { runningApplet(appId) != null })
        }

        // The host app sets no animations of its own for the applets' activities.
        override fun getActivityTransitionAnim(): Map<String, Any>? = null

        // The host app registers no more-menu items of its own here.
        override fun onRegisteredMoreMenuItemClicked(appId: String, path: String, menuId: String, appInfo: String,
                                                     bitmap: Bitmap?, callback: FinAppCallback) =
                callback.onFailure(-1, "no more menu item handler")

        // Only logged; the applet stays registered until finishRunningApplet runs or its process
        // dies.
        override fun onNavigationBarCloseButtonClicked(appId: String) = FLog.d(TAG, "$appId closed by its close button")

        // The method has no callback, so the applet gets no answer; the QR code only reaches the
        // warning log.
        override fun navigateToAppByQrCode(qrCode: String, isSingleTask: Boolean, isOfflineEnabled: Boolean) =
                FLog.w(TAG, "cannot open $qrCode")

        /** The applet that opened [appId] comes to the front and gets [extraData] as its result. */
        override fun navigateBackApp(appId: String, extraData: String, fromAppId: String) {
            // The opener is looked up among registered applets; if it is not registered or its
            // process has gone, the call ends and extraData is dropped.
            val from = runningApplet(fromAppId) ?: return
            // The opener's task is raised before it is handed the result, both through its own
            // callback binder.
            from.moveTaskToFront()
            // FinAppProcess pairs the opener's process id with its appId, while appId here names
            // the applet being left.
            from.notifyAppletResult(FinAppProcess(from.processId, fromAppId), appId, extraData)
        }

        override fun finishRunningApplet(appId: String) {
            // Only the callback runningApplet finds is removed, which is the last one listed with
            // that appId; others with the same appId stay registered. An unknown appId does
            // nothing.
            runningApplet(appId)?.let { callbacks.unregister(it) }
        }

        // An applet's events: its host filled in the applet's info, so the host app's recorder takes them as they are.
        override fun recordAppletLaunchEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                             basic_pack_version: String?, organ_id: String?, api_url: String,
                                             timestamp: Long, from: Int) =
                hostEventRecorder.recordAppletLaunch(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, timestamp, from, DIRECT)

        // The conversion rule for all record calls: sequence "12" becomes 12, while "v2" or null
        // becomes null. For is_gray, "true" in any case becomes true, any other text becomes
        // false, and null stays null.
        override fun recordAppletShowEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                           basic_pack_version: String?, organ_id: String?, api_url: String,
                                           timestamp: Long, from: Int) =
                hostEventRecorder.recordAppletShow(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, timestamp, from, DIRECT)

        // Hide events also pass the duration and the page path, in the caller's order.
        override fun recordAppletHideEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                           basic_pack_version: String?, organ_id: String?, api_url: String,
                                           timestamp: Long, duration: Long, path: String, from: Int) =
                hostEventRecorder.recordAppletHide(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, timestamp, duration, path, from, DIRECT)

        // load_time comes before event_desc and timestamp here, and open_type and path come after
        // them, as the recorder's call lists them.
        override fun recordAppletStartEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                            basic_pack_version: String?, organ_id: String?, api_url: String,
                                            load_time: Long, event_desc: String, timestamp: Long, open_type: String,
                                            path: String, from: Int) =
                hostEventRecorder.recordAppletStart(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, load_time, event_desc, timestamp, open_type, path, from, DIRECT)

        // The failure's description comes before its timestamp, and no load time is passed.
        override fun recordAppletStartFailEvent(applet_id: String, applet_ver: String?, sequence: String?,
                                                is_gray: String?, basic_pack_version: String?, organ_id: String?,
                                                api_url: String, event_desc: String, timestamp: Long, from: Int) =
                hostEventRecorder.recordAppletStartFail(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, event_desc, timestamp, from, DIRECT)

        override fun recordAppletCloseEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                            basic_pack_version: String?, organ_id: String?, api_url: String,
                                            timestamp: Long, open_time: Long, close_time: Long, path: String, from: Int) =
                hostEventRecorder.recordAppletClose(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, timestamp, close_time, open_time, path, from, DIRECT)

        // Same fields as a launch event: the applet's ids, the time and where it was opened from.
        override fun recordAppletShareEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                            basic_pack_version: String?, organ_id: String?, api_url: String,
                                            timestamp: Long, from: Int) =
                hostEventRecorder.recordAppletShare(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, timestamp, from, DIRECT)

        // An element click carries no element id, only the applet's fields and time.
        override fun recordElementClickEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                             basic_pack_version: String?, organ_id: String?, api_url: String,
                                             timestamp: Long, from: Int) =
                hostEventRecorder.recordElementClick(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, timestamp, from, DIRECT)

        // Page events add the page_id and path of the page, before the timestamp.
        override fun recordPageShowEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                         basic_pack_version: String?, organ_id: String?, api_url: String,
                                         page_id: String, path: String, timestamp: Long, from: Int) =
                hostEventRecorder.recordPageShow(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, page_id, path, timestamp, from, DIRECT)

        // The page's duration follows the timestamp, as in recordAppletHideEvent.
        override fun recordPageHideEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                         basic_pack_version: String?, organ_id: String?, api_url: String,
                                         page_id: String, path: String, timestamp: Long, duration: Long, from: Int) =
                hostEventRecorder.recordPageHide(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, page_id, path, timestamp, duration, from, DIRECT)

        // The page's load_time follows the timestamp, unlike recordAppletStartEvent.
        override fun recordPageLoadEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                         basic_pack_version: String?, organ_id: String?, api_url: String,
                                         page_id: String, path: String, timestamp: Long, load_time: Long, from: Int) =
                hostEventRecorder.recordPageLoad(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, page_id, path, timestamp, load_time, from, DIRECT)

        // The failing url and its description come before the timestamp.
        override fun recordAccessExceptionEvent(applet_id: String, applet_ver: String?, sequence: String?,
                                                is_gray: String?, basic_pack_version: String?, organ_id: String?,
                                                api_url: String, url: String, event_desc: String, timestamp: Long,
                                                from: Int) =
                hostEventRecorder.recordAccessException(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, url, event_desc, timestamp, from, DIRECT)

        // event_type and event_name precede the timestamp, and the payload text is passed
        // unparsed.
        override fun recordApmMonitorEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                           basic_pack_version: String?, organ_id: String?, api_url: String,
                                           event_type: String, event_name: String, timestamp: Long, payload: String,
                                           from: Int) =
                hostEventRecorder.recordApmMonitor(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, event_type, event_name, timestamp, payload, from, DIRECT)

        // custom_data stays text and goes to recordCustomEvent after the timestamp.
        override fun recordCustomDataEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                           basic_pack_version: String?, organ_id: String?, api_url: String,
                                           timestamp: Long, custom_data: String, from: Int) =
                hostEventRecorder.recordCustomEvent(applet_id, applet_ver, sequence?.toIntOrNull(), is_gray?.toBoolean(),
                        basic_pack_version, organ_id, api_url, timestamp, custom_data, from, DIRECT)
    }

    /**
     * Finds the registered callback whose appId matches, or null. RemoteCallbackList allows one
     * broadcast at a time, and each beginBroadcast must be closed by finishBroadcast. So the
     * search holds the list's lock and finishes in finally, even if reading a remote appId throws.
     * With two callbacks for one appId, the last in broadcast order wins.
     */
    private fun runningApplet(appId: String): IFinAppCallback? = synchronized(callbacks) {
        // count is the number of callbacks alive now; items by index are valid only until
        // finishBroadcast.
        val count = callbacks.beginBroadcast()
        try {
            (0 until count).map { callbacks.getBroadcastItem(it) }.lastOrNull { it.appId == appId }
        } finally {
            callbacks.finishBroadcast()
        }
    }

    /**
     * Every bind gets the same stub, so all applets share one callback list.
     */
    override fun onBind(intent: Intent?): IBinder = server

    companion object {
        private const val TAG = "FinAppAIDLService"
    }
}
