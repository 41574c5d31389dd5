/*
 * Places the page's live-player views over the page. showLivePlayer parses the page's JSON params,
 * makes the host app's player view once per nativeViewId, wraps it in a FrameLayout tagged with
 * that id and placed by the style in dp, sends the view's events on to the page, and then answers
 * the callback. livePlayerViews holds each view it made, so a second call with the same id only
 * answers ok.
 */
package com.syvonix.lib.applet.media.video.livepusher

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import com.syvonix.lib.applet.api.apiFailString
import com.syvonix.lib.applet.api.apiOk
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.livepusher.LivePlayerNativeView
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.model.NativeViewEvent
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.ext.dip2px
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.widget.NativeViewContainer

/**
 * 管理页面内 live-player 组件
 */
@SuppressLint("ViewConstructor")
class LivePlayerContainer(private val host: Host, private val pageCore: PageCore) : NativeViewContainer(host.activity) {

    /** Keyed by nativeViewId: the host app's player view, its wrapper found by findViewWithTag(nativeViewId). */
    val livePlayerViews = mutableMapOf<String, View>()

    fun showLivePlayer(params: String?, callbackId: String?) {
        // A null parse result goes the same way as a parse error, so a page that gave a callbackId
        // gets a failure answer either way.
        val lpParams = try {
            gSon.fromJson(params, ShowNativeViewParams::class.java)
                ?: throw IllegalArgumentException("showLivePlayer")
        } catch (e: Exception) {
            callbackId?.let { pageCore.invokeCallback(it, apiFailString("showLivePlayer")) }
            return
        }
        // The same id asked for again adds no second view, and the call still answers ok below.
        if (!livePlayerViews.containsKey(lpParams.nativeViewId)) {
            val view = LivePlayerNativeView(host).onCreateView(context, lpParams, object : INativeView.EventChannel {
                override fun send(eventName: String, detail: Map<String, Any?>) {
                    // Each event reaches the page as JSON carrying this view's id, its event name
                    // and its detail.
                    pageCore.sendEvent("custom_event_onNativeViewTask", gSon.toJson(NativeViewEvent(eventName, lpParams.nativeViewId, detail)))
                }
            })
            val style = lpParams.style
            val container = FrameLayout(context)
            container.tag = lpParams.nativeViewId
            container.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // Missing style parts are passed as 0 dp, so a style with no width or height gives the
            // container that size from dip2px(0f).
            addView(container, FrameLayout.LayoutParams(context.dip2px(style?.width ?: 0f), context.dip2px(style?.height ?: 0f)).apply {
                leftMargin = context.dip2px(style?.left ?: 0f)
                topMargin = context.dip2px(style?.top ?: 0f)
            })
            // 同层渲染默认不显示: the web view draws it from its surface
            view.visibility = if (lpParams.isSameLayer) View.INVISIBLE else View.VISIBLE
            // The map holds the inner player view, not its tagged container.
            livePlayerViews[lpParams.nativeViewId] = view
        }
        callbackId?.let { pageCore.invokeCallback(it, apiOk("showLivePlayer").toString()) }
    }
}
