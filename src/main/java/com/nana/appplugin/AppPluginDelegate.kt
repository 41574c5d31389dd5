package com.nana.appplugin

import com.getcapacitor.PluginCall

/**
 * What the host app answers for the mini-app pages: each plugin call is handed over as it came and
 * the delegate resolves it.
 */
interface AppPluginDelegate {
    fun userAppToken(call: PluginCall?)
    fun availableRewards(call: PluginCall?)
    fun availableTries(call: PluginCall?)
    fun login(call: PluginCall?)
    fun language(call: PluginCall?)
    fun isLoggedIn(call: PluginCall?)
    fun talonProfile(call: PluginCall?)
    fun rewardHistory(call: PluginCall?)
    fun registerReward(call: PluginCall?)
    fun refreshToken(call: PluginCall?)
    fun activePageData(call: PluginCall?)
    fun activeStore(call: PluginCall?)
    fun activePage(call: PluginCall?)
    fun activeAddress(call: PluginCall?)
    fun userId(call: PluginCall?)
    fun userName(call: PluginCall?)
    fun userMobile(call: PluginCall?)
    fun userEmail(call: PluginCall?)
    fun trackEvent(call: PluginCall?)
    fun activityLog(call: PluginCall?)
    fun handleDeeplink(call: PluginCall?)
}
