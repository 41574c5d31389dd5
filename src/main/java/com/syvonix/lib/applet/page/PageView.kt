package com.syvonix.lib.applet.page

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.client.FinAppProcessClient
import com.syvonix.lib.applet.sdk.api.IAppletHandler
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject
import com.syvonix.lib.applet.main.host.Host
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
