/*
 * Forwards each page call unchanged to one host delegate kept in the companion object, so every
 * AppPlugin instance answers through whichever delegate attach set last. The close call goes
 * instead to each listener in AppPluginRegistry, in the order they registered. Until attach runs,
 * the forwarding methods do nothing with the call.
 */
package com.nana.appplugin

import com.getcapacitor.PluginCall

/**
 * The Capacitor plugin the mini-app pages call: each method goes to the attached host's delegate,
 * and close to the screens registered in AppPluginRegistry.
 */
class AppPlugin {
    interface CloseListener {
        fun onClose(called: PluginCall?)
    }

    /**
     * Each forwarder's safe call yields null and leaves the call untouched when no delegate is
     * attached; otherwise it returns what the delegate method returns.
     */
    fun userAppToken(call: PluginCall) = delegate?.userAppToken(call)
    fun availableRewards(call: PluginCall) = delegate?.availableRewards(call)
    fun availableTries(call: PluginCall) = delegate?.availableTries(call)
    fun login(call: PluginCall) = delegate?.login(call)
    fun language(call: PluginCall) = delegate?.language(call)
    fun isLoggedIn(call: PluginCall) = delegate?.isLoggedIn(call)
    fun talonProfile(call: PluginCall) = delegate?.talonProfile(call)
    fun rewardHistory(call: PluginCall) = delegate?.rewardHistory(call)
    fun registerReward(call: PluginCall) = delegate?.registerReward(call)
    fun refreshToken(call: PluginCall) = delegate?.refreshToken(call)
    fun activePageData(call: PluginCall) = delegate?.activePageData(call)
    fun activeStore(call: PluginCall) = delegate?.activeStore(call)
    fun activePage(call: PluginCall) = delegate?.activePage(call)
    fun activeAddress(call: PluginCall) = delegate?.activeAddress(call)
    fun userId(call: PluginCall) = delegate?.userId(call)
    fun userName(call: PluginCall) = delegate?.userName(call)
    fun userMobile(call: PluginCall) = delegate?.userMobile(call)
    fun userEmail(call: PluginCall) = delegate?.userEmail(call)
    fun trackEvent(call: PluginCall) = delegate?.trackEvent(call)
    fun activityLog(call: PluginCall) = delegate?.activityLog(call)
    fun handleDeeplink(call: PluginCall) = delegate?.handleDeeplink(call)

    /**
     * Every registered listener receives the same call; with none registered, the close call
     * reaches nobody.
     */
    fun close(call: PluginCall) = AppPluginRegistry.closeListeners.forEach { it.onClose(call) }

    companion object {
        private var delegate: AppPluginDelegate? = null

        /** A link the host got for the mini-app, until the page has handled it. */
        private var deeplink: String? = null

        /**
         * Replaces any earlier delegate, so the latest host to attach handles all later calls.
         */
        fun attach(delegate: AppPluginDelegate) {
            this.delegate = delegate
        }

        fun setDeeplink(link: String?) {
            deeplink = link
        }
    }
}
