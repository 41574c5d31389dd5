/*
 * Applies tab bar changes (badges, red dots, visibility, style and items) to the current page.
 * invoke first checks that a current page exists, that its tab bar is not custom and that it is a
 * tab bar page, and fails with a message otherwise. Only then does it dispatch by event name.
 * Index-based events go through invokeWithIndex, which validates the index before running the page
 * call.
 */
package com.syvonix.lib.applet.api.dialog

import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.api.fail
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.page.PageViewImpl
import org.json.JSONObject

internal class TabBarApi(private val host: Host) : BaseApi(host.activity) {

    override fun apis() = arrayOf(
        "setTabBarBadge",
        "removeTabBarBadge",
        "showTabBarRedDot",
        "hideTabBarRedDot",
        "showTabBar",
        "hideTabBar",
        "setTabBarStyle",
        "setTabBarItem"
    )

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        // This local host is the page manager, and it shadows the host field for the rest of the
        // method.
        val host = host.getPageManager()
        val currentPage = host?.getCurrentPage()
        if (currentPage == null) {
            fail(callback, "not TabBar page")
            return
        }
        val page = currentPage as PageViewImpl
        // The custom check comes before isTabBarPage, so a custom tab bar reports "custom TabBar"
        // even on a page that is not a tab bar page.
        if (page.tabBar.isCustomTabBar()) {
            fail(callback, "custom TabBar")
            return
        }
        if (!page.isTabBarPage()) {
            fail(callback, "not TabBar page")
            return
        }

        // Events not listed here pass all checks and return without calling the callback.
        when (event) {
            "setTabBarBadge" -> setTabBarBadge(page, param, callback)
            "removeTabBarBadge" -> removeTabBarBadge(page, param, callback)
            "showTabBarRedDot" -> showOrHideTabBarRedDot(page, param, callback, true)
            "hideTabBarRedDot" -> showOrHideTabBarRedDot(page, param, callback, false)
            "showTabBar" -> showOrHideTabBar(page, param, callback, true)
            "hideTabBar" -> showOrHideTabBar(page, param, callback, false)
            "setTabBarStyle" -> setTabBarStyle(page, param, callback)
            "setTabBarItem" -> setTabBarItem(page, param, callback)
        }
    }

    private fun showOrHideTabBar(host: PageViewImpl, param: JSONObject, callback: ICallback, isShow: Boolean) {
        host.setTabBarVisible(isShow, param.optBoolean("animation"))
        callback.onSuccess(null)
    }

    private fun invokeWithIndex(param: JSONObject, callback: ICallback, action: (Int) -> Unit) {
        // A missing or negative index fails. For example, index 2 runs action(2) and then reports
        // success.
        if (param.has("index")) {
            val index = param.getInt("index")
            if (index < 0) {
                callback.onFail()
            } else {
                action(index)
                callback.onSuccess(null)
            }
        } else {
            callback.onFail()
        }
    }

    private fun showOrHideTabBarRedDot(
        host: PageViewImpl,
        param: JSONObject,
        callback: ICallback,
        isShowRedDot: Boolean
    ) {
        invokeWithIndex(param, callback) { index ->
            host.setRedDot(index, isShowRedDot)
        }
    }

    private fun setTabBarBadge(host: PageViewImpl, param: JSONObject, callback: ICallback) {
        // A missing text is passed as an empty string, while removeTabBarBadge passes null.
        invokeWithIndex(param, callback) { index ->
            host.setBadge(index, param.optString("text"))
        }
    }

    private fun removeTabBarBadge(host: PageViewImpl, param: JSONObject, callback: ICallback) {
        invokeWithIndex(param, callback) { index ->
            host.setBadge(index, null)
        }
    }

    /**
     * Style values absent from param become empty strings, and success is reported without
     * checking them.
     */
    private fun setTabBarStyle(host: PageViewImpl, param: JSONObject, callback: ICallback) {
        host.setTabBarStyle(
            param.optString("color"),
            param.optString("selectedColor"),
            param.optString("backgroundColor"),
            param.optString("borderStyle")
        )
        callback.onSuccess(null)
    }

    private fun setTabBarItem(host: PageViewImpl, param: JSONObject, callback: ICallback) {
        invokeWithIndex(param, callback) { index ->
            var text: String? = null
            // Text stays null when the key is absent, so an absent text is passed as null while an
            // explicit empty text is passed as "".
            if (param.has("text")) {
                text = param.optString("text")
            }
            host.setItem(
                index,
                text,
                param.optString("iconPath"),
                param.optString("selectedIconPath")
            )
        }
    }
}
