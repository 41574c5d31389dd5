package com.syvonix.lib.applet.main

import android.view.ViewGroup
import com.syvonix.lib.applet.main.event.ApiEvent
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.BasePage
import com.syvonix.lib.applet.page.PageView

/**
 * An applet's page stack in its host's page frame: the page on top shows, the ones below are
 * hidden. While a page it opened is still loading the stack is locked, and the host's API events
 * that wait for it (a reLaunch) run once it has loaded.
 */
class PageManager(private val host: Host, private val container: ViewGroup) {

    private val stack = ArrayList<BasePage>()

    /** The pages from the bottom up. */
    val pages: List<BasePage> get() = ArrayList(stack)

    private var locked = false

    fun isLocked(): Boolean = locked

    fun getCurrentPage(): BasePage? = stack.lastOrNull()

    /** Locks the stack while the applet loads (a hot launch); unlocked, the waiting API events run. */
    fun setLoading(loading: Boolean) {
        locked = loading
        if (!loading) host.signalApiEvents()
    }

    fun getTopPage(): BasePage? = getCurrentPage()

    /** The page in the stack whose page core has [pageCoreId], if any. */
    fun getPage(pageCoreId: Int): BasePage? = stack.firstOrNull { it.pageCore.pageCoreId == pageCoreId }

    /** Opens [path] over the current page. */
    fun navigateTo(path: String) {
        getCurrentPage()?.onHide()
        push(path, "navigateTo")
    }

    /** Closes [delta] pages (at least one); closing the last one closes the applet. */
    fun navigateBack(delta: Int = 1) {
        if (stack.size <= delta.coerceAtLeast(1)) {
            host.finishOrMoveBack(false)
            return
        }
        repeat(delta.coerceAtLeast(1)) { pop("navigateBack") }
        getCurrentPage()?.onShow()
    }

    /** Replaces the current page with [path]. */
    fun redirectTo(path: String) {
        if (stack.isNotEmpty()) pop("redirectTo")
        push(path, "redirectTo")
    }

    /** Closes every page and opens [path]. */
    fun reLaunch(path: String) {
        while (stack.isNotEmpty()) pop("reLaunch")
        push(path, "reLaunch")
    }

    /** Closes every page and opens the tab page [path]. */
    fun switchTab(path: String) {
        while (stack.isNotEmpty()) pop("switchTab")
        push(path, "switchTab")
    }

    /** Runs a page navigation the host was asked for; false for an event that is none, or a switchTab to a page off the tab bar. */
    fun handleApiEvent(event: ApiEvent): Boolean {
        val path = event.params ?: return false
        when (event.name) {
            "navigateTo" -> navigateTo(path)
            "redirectTo" -> redirectTo(path)
            "reLaunch" -> reLaunch(path)
            "navigateBack" -> navigateBack(path.toIntOrNull() ?: 1)
            "switchTab" -> if (host.appConfig.getTabBarIndex(path) >= 0) switchTab(path) else return false
            else -> return false
        }
        return true
    }

    private fun push(path: String, openType: String) {
        FLog.d(TAG, "$openType $path")
        val loader = host.getAppletLoader()
        val page = PageView(host.activity, host, path, loader.apisManager, host.jsEngineView, openType)
        locked = true
        page.onLoaded = {
            page.onLoaded = null
            locked = false
            host.signalApiEvents()
        }
        stack.add(page)
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        page.pageCore.onPageShow()
        page.pageCore.notifyPageOpen(openType)
    }

    /** Closes the page on top; [closeType] is how it was left. */
    private fun pop(closeType: String) {
        val page = stack.removeAt(stack.size - 1)
        page.onHide()
        page.pageCore.closeType = closeType
        page.pageCore.onPageHide()
        page.pageCore.notifyPageClose(closeType)
        container.removeView(page)
        page.pageCore.pageWebView.destroy()
        if (page.onLoaded != null) {
            locked = false
            host.signalApiEvents()
        }
    }

    companion object {
        private const val TAG = "PageManager"

        /** The pages of the applet resumed last. */
        @JvmStatic
        var lastPages: List<BasePage>? = null

        /** How the pages turn ("auto", "landscape", "portrait"), for the SDK's screens outside the home activity. */
        @JvmStatic
        var orientationMode = "auto"
    }
}
