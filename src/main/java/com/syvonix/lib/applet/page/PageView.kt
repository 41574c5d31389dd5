package com.syvonix.lib.applet.page

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.client.FinAppProcessClient
import com.syvonix.lib.applet.sdk.api.IAppletHandler
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject
import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.page.view.NavigationBar
import com.syvonix.lib.applet.page.view.TabBar
import com.syvonix.lib.applet.page.view.refreshlayout.DefaultRefreshHeader
import com.syvonix.lib.applet.page.view.refreshlayout.FinRefreshLayout
import com.syvonix.lib.applet.utils.ColorUtil
import com.syvonix.lib.applet.media.video.VideoPlayer2
import com.syvonix.lib.applet.service.JSEngineView

typealias PageViewImpl = PageView

@SuppressLint("ViewConstructor")
class PageView(
    activity: FragmentActivity,
    host: Host,
    pagePath: String,
    webApisManager: ApisManager,
    appService: JSEngineView,
    openType: String
) : BasePage(activity, host, pagePath, webApisManager, appService) {

    private val refreshHeader = DefaultRefreshHeader(activity)

    init {
        // Inflating into this view must come first, or the findViewById lookups below return null.
        View.inflate(context, R.layout.fin_applet_component_page, this)
        // The layout fields are bound before PageCore is built, because the next steps use
        // webLayout.
        pageLayout = findViewById(R.id.pageLayout)
        webLayout = findViewById(R.id.webLayout)
        // Children of webLayout may draw outside its bounds and padding.
        webLayout.clipChildren = false
        webLayout.clipToPadding = false
        coverLayout = findViewById(R.id.coverLayout)
        pageCore =
            PageCore(
                activity,
                host,
                appService,
                webApisManager,
                this,
                pagePath,
                openType,
                this,
                null
            )
        webLayout.addView(
            pageCore,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(pageLayout)
        setEnableGesture(false)
        refreshLayout.setRefreshHeader(refreshHeader)
        refreshLayout.setOnRefreshListener {
            host.sendToServiceJSBridge("onPullDownRefresh", "{}", pageCore.pageWebView.getViewId())
        }
    }

    /** The page's title bar, and its content that refreshes pulled down (the service is told onPullDownRefresh). */
    val navigationBar: NavigationBar get() = findViewById(R.id.navigationBar)
    val refreshLayout: FinRefreshLayout get() = findViewById(R.id.refreshLayout)

    /** Runs a call on the page itself: its title bar, its pull-down refresh and the background above it; false for any other. */
    fun onPageEvent(event: String, param: JSONObject): Boolean {
        when (event) {
            "setNavigationBarTitle" -> navigationBar.setTitle(param.optString("title"))
            "setNavigationBarColor" -> navigationBar.setColor(ColorUtil.parseRGBA(param.optString("frontColor"), Color.BLACK),
                ColorUtil.parseRGBA(param.optString("backgroundColor"), Color.WHITE))
            "showNavigationBarLoading", "hideNavigationBarLoading" -> navigationBar.setLoading(event == "showNavigationBarLoading")
            "startPullDownRefresh" -> refreshLayout.startRefresh()
            "stopPullDownRefresh" -> refreshLayout.finishRefresh()
            "setBackgroundColor" -> refreshHeader.setBackgroundColor(ColorUtil.parseRGBA(param.optString("backgroundColor"), Color.WHITE))
            "setBackgroundTextStyle" -> refreshHeader.getTextView().setTextColor(if (param.optString("textStyle") == "light") Color.WHITE else Color.GRAY)
            else -> return false
        }
        return true
    }

    /** The more menu: the host app's own items, over the page. */
    private var moreMenu: LinearLayout? = null

    /** Shows the more menu, or hides it where it shows. */
    fun toggleMoreMenu() {
        moreMenu?.let {
            coverLayout.removeView(it)
            moreMenu = null
            return
        }
        val host = host ?: return
        val handler = FinAppProcessClient.capsuleHandler
        val menu = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (handler != null) handler.getRegisteredMoreMenuItems(context, host.appId)?.forEach { item ->
            menu.addView(TextView(context).apply {
                text = item.title
                setOnClickListener {
                    toggleMoreMenu()
                    handler.onRegisteredMoreMenuItemClicked(context, host.appId, pagePath, item.id, null, null, NO_ANSWER)
                }
            })
        }
        coverLayout.addView(menu)
        moreMenu = menu
    }

    /** The applet's tab bar (its host's, one for all its tab pages), shown at the foot of a tab page. */
    val tabBar: TabBar
        get() = (host as AppHost).tabBar

    fun isTabBarPage(): Boolean = host?.appConfig?.getTabBarIndex(pagePath)?.let { it >= 0 } == true

    /** A tab page takes the tab bar over from the page it was shown on, with its own tab selected. */
    private fun showTabBar() {
        if (!isTabBarPage() || tabBar.isCustomTabBar()) return
        if (tabBar.parent !== pageLayout) {
            (tabBar.parent as? ViewGroup)?.removeView(tabBar)
            pageLayout.addView(tabBar, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        tabBar.select(pagePath)
    }

    fun setTabBarVisible(visible: Boolean, animation: Boolean) {
        tabBar.visibility = if (visible) VISIBLE else GONE
        if (animation) {
            val height = tabBar.height.toFloat()
            tabBar.startAnimation(TranslateAnimation(0f, 0f, if (visible) height else 0f, if (visible) 0f else height).apply { duration = 200 })
        }
    }

    fun setBadge(index: Int, text: String?) = tabBar.setBadge(index, text)

    fun setRedDot(index: Int, show: Boolean) = tabBar.setRedDot(index, show)

    fun setTabBarStyle(color: String, selectedColor: String, backgroundColor: String, borderStyle: String) =
        tabBar.setStyle(color, selectedColor, backgroundColor, borderStyle)

    fun setItem(index: Int, text: String?, iconPath: String, selectedIconPath: String) =
        tabBar.setItem(index, text, iconPath, selectedIconPath)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showTabBar()
    }

    override fun onShow() {
        super.onShow()
        showTabBar()
        host?.notifyPageListeners("show", this)
    }

    /** A video of the page plays full screen (in the player window over it): the page's content hides under it. */
    fun applyFullscreenVideoLayout() = updateVideoLayout(true, false)

    fun restoreVideoLayout() = updateVideoLayout(false, false)

    fun updateVideoLayout(fullscreen: Boolean, relayout: Boolean) {
        webLayout.visibility = if (fullscreen) View.INVISIBLE else View.VISIBLE
        if (relayout) webLayout.requestLayout()
    }

    /** Takes the page's own video views away (its web view draws its videos in its own layer). */
    fun clearVideoViews() {
        (0 until pageCore.childCount).map { pageCore.getChildAt(it) }.filterIsInstance<VideoPlayer2>()
            .forEach { pageCore.removeView(it) }
    }

    override fun onHide() {
        super.onHide()
        // The hide event is sent only after the base class has handled hiding.
        notifyPageEvent("hide")
        host?.notifyPageListeners("hide", this)
    }

    private companion object {
        /** The host app's answer to a menu item goes nowhere: the page did not ask. */
        val NO_ANSWER = object : IAppletHandler.IAppletCallback {
            override fun onSuccess(result: JSONObject?) {}
            override fun onFailure() {}
            override fun onCancel() {}
        }
    }

}
