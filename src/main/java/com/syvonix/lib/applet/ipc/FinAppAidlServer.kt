package com.syvonix.lib.applet.ipc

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

    /** The user closed the applet from its capsule's close button. */
    fun onNavigationBarCloseButtonClicked(appId: String)

    /** The applet has closed: the host app drops it from its running applets. */
    fun finishRunningApplet(appId: String)
}
