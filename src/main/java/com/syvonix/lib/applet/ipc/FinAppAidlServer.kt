package com.syvonix.lib.applet.ipc

import android.graphics.Bitmap
import android.os.RemoteException

/** The host app's process as an applet reaches it. */
interface FinAppAidlServer {

    /** The host app answers a request made with the applet's info. */
    fun request(finAppInfo: String, callback: FinAppCallback)

    /** The host app's user as the applet may see it (JSON: nickName, avatarUrl, ...). */
    @Throws(RemoteException::class)
    fun getUserInfo(callback: FinAppCallback)

    /** Opens another applet; [startParams] is the JSON of its start params. */
    fun navigateToApp(requestType: String?, appId: String, startParams: String, extraData: Map<String, Any>?,
                      isSingleTask: Boolean, isOfflineEnabled: Boolean, isForceUpdate: Boolean,
                      callback: FinAppCallback.Callback)

    /** As [navigateToApp], from the given store server, telling the target which applet opened it. */
    fun navigateToAppWithApiServer(requestType: String?, apiServer: String, appId: String, startParams: String,
                                   fromAppId: String, extraData: Map<String, Any>?, isSingleTask: Boolean,
                                   isOfflineEnabled: Boolean, isForceUpdate: Boolean,
                                   callback: FinAppCallback.Callback)

    /** Opens another applet with launch info the host app reads. */
    fun navigateToAppWithInfo(appId: String, info: String, isSingleTask: Boolean, isOfflineEnabled: Boolean,
                              isForceUpdate: Boolean)

    /** Goes back from [appId] to the applet [fromAppId] that opened it, handing it [extraData]. */
    fun navigateBackApp(appId: String, extraData: String, fromAppId: String)

    /** Opens the applet a QR code names. */
    fun navigateToAppByQrCode(qrCode: String, isSingleTask: Boolean, isOfflineEnabled: Boolean)

    /** The animations the applet's activity moves to the front and back with (anim resource ids by name); null: the system's. */
    fun getActivityTransitionAnim(): Map<String, Any>?

    /** A tap on a more-menu item the host app registered: the applet, its page, the item, the applet's info (JSON) and an icon. */
    @Throws(RemoteException::class)
    fun onRegisteredMoreMenuItemClicked(appId: String, path: String, menuId: String, appInfo: String, bitmap: Bitmap?,
                                        callback: FinAppCallback)

    /** The user closed the applet from its capsule's close button. */
    fun onNavigationBarCloseButtonClicked(appId: String)

    /** The applet has closed: the host app drops it from its running applets. */
    fun finishRunningApplet(appId: String)

    /*
     * An applet's events, recorded in the host app's process: the applet, its version, sequence and gray flag
     * (as text), framework version, organ, store server, what happened, when and where the applet was opened from.
     */
    fun recordAppletLaunchEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                basic_pack_version: String?, organ_id: String?, api_url: String, timestamp: Long, from: Int)

    fun recordAppletShowEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                              basic_pack_version: String?, organ_id: String?, api_url: String, timestamp: Long, from: Int)

    fun recordAppletHideEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                              basic_pack_version: String?, organ_id: String?, api_url: String, timestamp: Long,
                              duration: Long, path: String, from: Int)

    fun recordAppletStartEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                               basic_pack_version: String?, organ_id: String?, api_url: String, load_time: Long,
                               event_desc: String, timestamp: Long, open_type: String, path: String, from: Int)

    fun recordAppletStartFailEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                   basic_pack_version: String?, organ_id: String?, api_url: String, event_desc: String,
                                   timestamp: Long, from: Int)

    fun recordAppletCloseEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                               basic_pack_version: String?, organ_id: String?, api_url: String, timestamp: Long,
                               open_time: Long, close_time: Long, path: String, from: Int)

    fun recordAppletShareEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                               basic_pack_version: String?, organ_id: String?, api_url: String, timestamp: Long, from: Int)

    fun recordElementClickEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                basic_pack_version: String?, organ_id: String?, api_url: String, timestamp: Long, from: Int)

    fun recordPageShowEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                            basic_pack_version: String?, organ_id: String?, api_url: String, page_id: String, path: String,
                            timestamp: Long, from: Int)

    fun recordPageHideEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                            basic_pack_version: String?, organ_id: String?, api_url: String, page_id: String, path: String,
                            timestamp: Long, duration: Long, from: Int)

    fun recordPageLoadEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                            basic_pack_version: String?, organ_id: String?, api_url: String, page_id: String, path: String,
                            timestamp: Long, load_time: Long, from: Int)

    fun recordAccessExceptionEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                                   basic_pack_version: String?, organ_id: String?, api_url: String, url: String,
                                   event_desc: String, timestamp: Long, from: Int)

    fun recordApmMonitorEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                              basic_pack_version: String?, organ_id: String?, api_url: String, event_type: String,
                              event_name: String, timestamp: Long, payload: String, from: Int)

    fun recordCustomDataEvent(applet_id: String, applet_ver: String?, sequence: String?, is_gray: String?,
                              basic_pack_version: String?, organ_id: String?, api_url: String, timestamp: Long,
                              custom_data: String, from: Int)
}
