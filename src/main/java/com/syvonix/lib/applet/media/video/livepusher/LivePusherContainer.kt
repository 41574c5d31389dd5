/*
 * Hosts native live-pusher views inside a page and routes the page's show, update, remove and task
 * calls to pushers that LivePusherManager creates and looks up by nativeViewId. showLivePusher
 * parses the JSON into ShowNativeViewParams, refuses a second pusher, then addLivePusher builds
 * the pusher view, wraps it in a FrameLayout tagged with the id, and records it in
 * livePusherViews, the map that every other method keys off. Results return through
 * pageCore.invokeCallback, or as a page event for same-layer views. Host pause/resume and page
 * hide/resume stop and restart streams, remembering per pusher whether to push again.
 * attachPageCore must run before anything that touches pageCore.
 */
package com.syvonix.lib.applet.media.video.livepusher

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.apiFailString
import com.syvonix.lib.applet.api.apiOkString
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.interfaces.ILivePusher
import com.syvonix.lib.applet.interfaces.INativeView
import com.syvonix.lib.applet.lifecycle.LifecycleObserverAdapter
import com.syvonix.lib.applet.main.host.Host
import com.syvonix.lib.applet.media.video.pip.LivePusherContext
import com.syvonix.lib.applet.media.video.server.PlayerWindowManager
import com.syvonix.lib.applet.model.InvokeNativeViewTaskParams
import com.syvonix.lib.applet.model.LivePusherParams
import com.syvonix.lib.applet.model.NativeViewEvent
import com.syvonix.lib.applet.model.ShowNativeViewParams
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.modules.ext.orZero
import com.syvonix.lib.applet.modules.ext.toPx
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.page.PageCore
import com.syvonix.lib.applet.page.PageNavigationListener
import com.syvonix.lib.applet.page.components.embedded.EmbeddedManager
import com.syvonix.lib.applet.widget.NativeViewContainer
import org.json.JSONObject

/**
 * 管理页面内 live-pusher 组件
 */
@SuppressLint("ViewConstructor")
class LivePusherContainer(private val host: Host) : NativeViewContainer(host.activity) {

    /**
     * Maps nativeViewId to the pusher's own view, not to its FrameLayout wrapper, which is found
     * by tag instead; emptied on detach.
     */
    val livePusherViews = mutableMapOf<String, View>()
    /**
     * Set only by attachPageCore; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var pageCore: PageCore
    /**
     * True between onPageResume and onPageHide; host onResume restarts pushers only while this is
     * true, so bringing the activity back does not restart pushers on a hidden page.
     */
    private var resumed = false
    /**
     * Sent as the data of every start/stop call the container issues on its own for lifecycle
     * changes, in place of page-supplied task data.
     */
    private val controlParams = mapOf("CONTROL_TYPE" to "byPageLifecycle")

    /**
     * Per-pusher boolean written by updatePusherStream when pausing and read by resumePushers to
     * decide whether to start pushing again.
     */
    private val autoPushKey = "autoPushIfResume"

    /**
     * Throws if attachPageCore has not run yet.
     */
    val pageCoreId: Int
        get() = pageCore.pageCoreId

    /**
     * Forwards page navigation to a single LivePusherContext so its picture-in-picture state
     * follows the page.
     */
    internal class PipListener(private val pusherContext: LivePusherContext) : PageNavigationListener {

        override fun onPageClose(closeType: String) {
            super.onPageClose(closeType)
        }

        override fun onPageOpen(openType: String) {
            FLog.d("LivePusherContainer-PIP", "onShow : $openType")
            // Acts only when this context is the one PlayerWindowManager currently holds in PiP
            // mode.
            if (PlayerWindowManager.livePusherInPipMode == pusherContext) {
                pusherContext.updatePipState(pusherContext, true)
            }
        }

        override fun onNavigateBack() {
            super.onNavigateBack()
            FLog.d("LivePusherContainer-PIP", "onPop")
            // A null params object counts as false, so nothing is closed.
            if (pusherContext.getParams()?.isPopMode == true) {
                pusherContext.closePip()
            }
        }

        override fun onNavigateTo() {
            super.onNavigateTo()
            FLog.d("LivePusherContainer-PIP", "onPush")
            // Same null rule as onNavigateBack: pushBack runs only when params exist and
            // isPushMode is true.
            if (pusherContext.getParams()?.isPushMode == true) {
                pusherContext.pushBack(false)
            }
        }
    }

    private var pipListener: PipListener? = null
    private var pipDispatcherAdded = false

    /**
     * Each call swaps pipListener to the newest context, but pageCore gets the forwarding listener
     * only once; that listener reads pipListener when each event fires, so nulling pipListener
     * silences forwarding without unregistering it.
     */
    private fun setPictureInPLaunchListener(pusherContext: LivePusherContext) {
        pipListener = PipListener(pusherContext)
        if (pipDispatcherAdded) return
        pipDispatcherAdded = true
        pageCore.addNavigationListener(object : PageNavigationListener {
            override fun onPageClose(closeType: String) { pipListener?.onPageClose(closeType) }
            override fun onPageOpen(openType: String) { pipListener?.onPageOpen(openType) }
            override fun onNavigateBack() { pipListener?.onNavigateBack() }
            override fun onNavigateTo() { pipListener?.onNavigateTo() }
        })
    }

    /**
     * Sends the failure callback for a bad or null JSON string, an id not in livePusherViews, or a
     * pusher that LivePusherManager no longer returns; otherwise it updates the pusher, then the
     * layout, then reports success.
     */
    fun updateLivePusher(params: String?, callbackId: String?) {
        FLog.d("LivePusherContainer", "updateLivePusher params=$params callbackId=$callbackId")
        val lpsParams = try {
            // Gson yields null for null or empty input, and the elvis throw sends that case down
            // the same failure path as malformed JSON.
            getGSon().fromJson<ShowNativeViewParams>(params, ShowNativeViewParams::class.java)
                ?: throw IllegalArgumentException("updateLivePusher")
        } catch (e: Exception) {
            e.printStackTrace()
            pageCore.invokeCallback(callbackId, apiFailString("updateLivePusher"))
            return
        }

        val livePusherView = livePusherViews[lpsParams.nativeViewId]
        if (livePusherView == null) {
            pageCore.invokeCallback(callbackId, apiFailString("updateLivePusher"))
            return
        }

        val pusher = LivePusherManager.getPusher(lpsParams.nativeViewId)
        if (pusher != null) {
            // The JSON round trip turns the untyped params into LivePusherParams; the result can
            // be null and is passed to the pusher as is.
            val livePusherParams =
                getGSon().fromJson(
                    getGSon().toJson(lpsParams.params),
                    LivePusherParams::class.java
                )

            livePusherParams?.let {
                // The same-layer flag comes from the tag set in addLivePusher and overwrites
                // whatever the update JSON said, so a view keeps the rendering mode it was created
                // with.
                val isSameLayer =
                    livePusherView.getTag(R.id.fin_live_same_layer) as? Boolean ?: false
                lpsParams.isSameLayer = isSameLayer
                updateViewVisibility(livePusherView, isSameLayer, livePusherParams.hide)
            }
            pusher.onUpdateLivePusher(context, livePusherParams, lpsParams, livePusherView)
            // The pusher is updated first, then the wrapper is resized and moved from the same
            // style.
            updateLivePusherLocation(lpsParams)
            pageCore.invokeCallback(callbackId, apiOkString("updateLivePusher"))
        } else {
            pageCore.invokeCallback(callbackId, apiFailString("updateLivePusher"))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered on attach and removed on detach, so host lifecycle callbacks reach this
        // container only while it is in a window.
        host.lifecycleRegistry.addObserver(lifecycleObserver)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases every view; the context that is in PiP and not yet destroyed is released as
        // well, because the PiP window would otherwise keep using it.
        livePusherViews.forEach { (key, value) ->
            LivePusherManager.releaseView(context, key, value)
            val pusherContext = LivePusherManager.getPusherContext(key)
            if (pusherContext?.isDestroyed() == false && pusherContext == PlayerWindowManager.livePusherInPipMode) {
                pusherContext.release()
            }
        }
        livePusherViews.clear()
        pipListener = null
        host.lifecycleRegistry.removeObserver(lifecycleObserver)
    }

    /**
     * Only states 32 and 37 count; a null pusher gives false.
     */
    private fun isPusherActive(pusher: ILivePusher?): Boolean {
        return pusher?.state == 32 || pusher?.state == 37
    }

    /**
     * Must run before any method that reads pageCore.
     */
    fun attachPageCore(pageCore: PageCore, appConfig: AppConfig) {
        this.pageCore = pageCore
    }

    /**
     * Host pause always stops pushers; host resume restarts them only if the page is resumed. Both
     * pass isSwitchPage false.
     */
    private val lifecycleObserver = object : LifecycleObserverAdapter() {
        override fun onPause() {
            super.onPause()
            pausePushers(false)
        }

        override fun onResume() {
            super.onResume()
            if (resumed) {
                resumePushers(false)
            }
        }
    }

    /**
     * For each pusher, builds an event handler for its view, tells the pusher the page paused,
     * then stops its stream or its preview.
     */
    private fun pausePushers(isSwitchPage: Boolean) {
        livePusherViews.forEach { (key, value) ->
            val pusher = LivePusherManager.getPusher(key)
            val eventHandler = pusher?.onCreateEventHandler(context, key, value)
            pusher?.onPagePause(isSwitchPage)
            updatePusherStream(pusher, eventHandler)

        }
    }

    /**
     * Preview always restarts; pushing restarts only when autoPushIfResume was stored as true and
     * the pusher's state now reads 34.
     */
    private fun resumePushers(isSwitchPage: Boolean) {
        livePusherViews.forEach { (key, value) ->
            val pusher = LivePusherManager.getPusher(key)
            val eventHandler = pusher?.onCreateEventHandler(context, key, value)
            pusher?.onPageResume(isSwitchPage)
            eventHandler?.livePusherStartPreview(controlParams, NoOpCallback())
            // Example: a pusher in state 37 at pause time stores true; on resume, livePusherStart
            // is called only if its state then reads 34.
            if (pusher?.getBooleanValue(autoPushKey) == true && pusher.state == 34) {
                eventHandler?.livePusherStart(controlParams, NoOpCallback())
            }
        }
    }

    /**
     * The flag is true when the pusher is active (32 or 37), or when the autopush param is true
     * and the state is 34; otherwise it is false, including for a null pusher.
     */
    private fun updatePusherStream(pusher: ILivePusher?, eventHandler: ILivePusher.EventHandler?) {
        val enableAutopush = pusher?.livePusherParams?.autopush == true
        // 记录页面恢复时是否自动推流
        if (isPusherActive(pusher) || (enableAutopush && pusher?.state == 34)) {
            pusher?.setBooleanValue(autoPushKey, true)
        } else {
            pusher?.setBooleanValue(autoPushKey, false)
        }
        // Example: state 37 calls livePusherStop; state 34 with autopush only calls
        // livePusherStopPreview, yet still stores true for resume.
        if (isPusherActive(pusher)) {
            eventHandler?.livePusherStop(controlParams, NoOpCallback())
        } else {
            eventHandler?.livePusherStopPreview(controlParams, NoOpCallback())
        }
    }

    /**
     * Setting resumed first lets later host onResume calls restart pushers too; passes
     * isSwitchPage true.
     */
    fun onPageResume() {
        resumed = true
        resumePushers(true)
    }

    /**
     * The result is not sent here: it comes later through addLivePusher's completion, or at once
     * on a parse error or a duplicate.
     */
    fun showLivePusher(params: String?, callbackId: String?) {
        FLog.d("LivePusherContainer", "showLivePusher params=$params callbackId=$callbackId")
        val lpsParams = try {
            getGSon().fromJson<ShowNativeViewParams>(params, ShowNativeViewParams::class.java)
                ?: throw IllegalArgumentException("showLivePusher")
        } catch (e: Exception) {
            e.printStackTrace()
            pageCore.invokeCallback(callbackId, apiFailString("showLivePusher"))
            return
        }

        // Any existing entry rejects the call, whatever its id, so one container holds at most one
        // pusher.
        if (livePusherViews.isNotEmpty()) {
            rejectDuplicatePusher(lpsParams, callbackId)
            FLog.d("LivePusherContainer", "showLivePusher one more apiFailString")
            return
        }


        // Receives true once the pusher reports permission completion, or false if there is no
        // context or no pusher.
        addLivePusher(lpsParams) { isPusherViewComplete ->
            FLog.d(
                "LivePusherContainer",
                "onPusherViewComplete  isPusherViewComplete=$isPusherViewComplete"
            )
            notifyShowResult(lpsParams, callbackId, isPusherViewComplete)
        }

    }

    /**
     * Sends an error event on the pusher event channel, then returns a failure with errno 1107001,
     * routed like notifyShowResult.
     */
    private fun rejectDuplicatePusher(viewParams: ShowNativeViewParams, callbackId: String?) {
        sendNativeViewEvent(
            "live_pusher_error",
            viewParams.nativeViewId,
            mutableMapOf<String, Any>().apply {
                put("errMsg", "can insert only one pusher")
                put("errno", 1107001)
            })

        val errorData = JSONObject().apply {
            put("errMsg", "showLivePusher:fail can insert only one pusher")
            put("errno", 1107001)
        }.toString()

        // Same-layer views are answered through a page event named by EmbeddedManager for the id;
        // others through callbackId.
        if (viewParams.isSameLayer) {
            pageCore.sendEvent(
                EmbeddedManager.getInvokeJsBridgeCallbackId(viewParams.nativeViewId),
                errorData
            )
        } else {
            pageCore.invokeCallback(callbackId, errorData)
        }
    }

    private fun notifyShowResult(
        viewParams: ShowNativeViewParams,
        callbackId: String?,
        isPusherViewComplete: Boolean
    ) {
        FLog.d(
            "LivePusherContainer",
            "showLivePusher  isSuccess=${isPusherViewComplete}" +
                    " isSameLayer=${viewParams.isSameLayer}"
        )
        val data = if (isPusherViewComplete) {
            apiOkString("showLivePusher")
        } else {
            apiFailString("showLivePusher")
        }

        // Same routing rule as rejectDuplicatePusher.
        if (viewParams.isSameLayer) {
            pageCore.sendEvent(
                EmbeddedManager.getInvokeJsBridgeCallbackId(viewParams.nativeViewId),
                data
            )
        } else {
            pageCore.invokeCallback(callbackId, data)
        }
    }

    /**
     * Runs the hidden-state marking only when the page was resumed, then always pauses with
     * isSwitchPage true.
     */
    fun onPageHide() {
        if (resumed) {
            livePusherViews.forEach { (key, _) ->
                LivePusherManager.getPusherContext(key)?.apply {
                    val pusher = this.pusher
                    // setPageHidden gets true only for a non-null pusher in state 37; a null
                    // pusher or any other state gives false.
                    val livePusherInactive = pusher == null || pusher.state != 37
                    setPageHidden(!livePusherInactive)
                }
            }
        }

        // Cleared so host onResume does not restart pushers until onPageResume runs again.
        resumed = false
        pausePushers(true)
    }

    /**
     * Null params or an id with no recorded view gives the failure callback; otherwise the view is
     * released, its wrapper removed and the entry dropped.
     */
    fun removeLivePusher(params: String?, callbackId: String?) {
        FLog.d("LivePusherContainer", "removeLivePusher params=$params callbackId=$callbackId")
        if (params != null) {
            val nativeViewId = JSONObject(params).optString("nativeViewId")
            val livePusherView = livePusherViews[nativeViewId]
            if (livePusherView == null) {
                pageCore.invokeCallback(callbackId, apiFailString("removeLivePusher"))
                return
            } else {
                LivePusherManager.releaseView(context, nativeViewId, livePusherView)
                // Finds the wrapper by the id tag set in addLivePusher.
                removeView(findViewWithTag(nativeViewId))
                livePusherViews.remove(nativeViewId)
                // Stops navigation events from reaching the old context; the dispatcher registered
                // on pageCore stays in place.
                pipListener = null
            }
            pageCore.invokeCallback(callbackId, apiOkString("removeLivePusher"))
        } else {
            pageCore.invokeCallback(callbackId, apiFailString("removeLivePusher"))
        }
    }

    /**
     * Every pusher event goes to the page under one event name, with the specific event name and
     * id carried inside the JSON.
     */
    fun sendNativeViewEvent(eventName: String, nativeViewId: String, detail: Map<String, Any?>) {
        val eventBus = NativeViewEvent(eventName, nativeViewId, detail)
        val eventJson = getGSon().toJson(eventBus)
        pageCore.sendEvent("custom_event_onLivePusherTask", eventJson)
    }

    /**
     * Turns pusher callbacks into page events. A state change carrying the
     * onPusherPermissionComplete key goes to the given lambda instead of the page.
     */
    private fun createPusherCallback(
        nativeViewId: String,
        setPusherPermissionCompleteCallback: (Map<String, Any?>) -> Unit
    ): ILivePusher.Callback {
        return object : ILivePusher.Callback {

            override fun onError(param: Map<String, Any?>) {
                sendNativeViewEvent("live_pusher_error", nativeViewId, param)
            }

            override fun onNetStatus(param: Map<String, Any?>) {
                sendNativeViewEvent("live_pusher_netstatus", nativeViewId, param)
            }

            override fun onStateChange(param: Map<String, Any?>) {
                // The == check compares with a boxed Int, so a code stored as another number type,
                // such as Long, does not match.
                if (param.containsKey("code") &&
                    param["code"] == 1001
                ) {
                    // 关闭所有画中画
                    PlayerWindowManager.closeAllPipMode(host)
                }
                if (param.containsKey("onPusherPermissionComplete")) {
                    FLog.d("LivePusherContainer", "onPusherPermissionComplete")
                    setPusherPermissionCompleteCallback.invoke(param)
                } else {
                    sendNativeViewEvent(
                        "live_pusher_statechange",
                        nativeViewId,
                        param
                    )
                }
            }

            override fun onBgmStart() {
                sendNativeViewEvent(
                    "live_pusher_bgmstart",
                    nativeViewId,
                    mapOf(),
                )
            }

            override fun onBgmProgress(param: Map<String, Any?>) {
                sendNativeViewEvent(
                    "live_pusher_bgmprogress",
                    nativeViewId,
                    param
                )
            }

            override fun onBgmComplete() {
                sendNativeViewEvent(
                    "live_pusher_bgmcomplete",
                    nativeViewId,
                    mapOf(),
                )
            }

            override fun onAudioVolumeNotify(param: Map<String, Any?>) {
                sendNativeViewEvent(
                    "live_pusher_audiovolumenotify",
                    nativeViewId,
                    param
                )
            }
        }
    }

    /**
     * Creates the pusher, its view and its wrapper, then attaches a context. onComplete gets false
     * right away on failure, but true only through the permission callback.
     */
    private fun addLivePusher(viewParams: ShowNativeViewParams, onComplete: (Boolean) -> Unit) {
        // A recorded id counts as success without building anything new.
        if (livePusherViews.containsKey(viewParams.nativeViewId)) {
            onComplete.invoke(true)
            return
        }

        if (context == null) {
            onComplete.invoke(false)
            return
        }

        val livePusherParams = getGSon().fromJson(
            getGSon().toJson(viewParams.params),
            LivePusherParams::class.java
        )

        // If the PiP window currently shows a pusher whose key matches this page and url, that
        // fact is kept before every live-pusher PiP is closed, so the new context can take over
        // the PiP state.
        val oldKey = LivePusherContext.resolveKey(pageCore, livePusherParams?.url)
        val isOldPipMode = oldKey.isNotEmpty() &&
                PlayerWindowManager.livePusherInPipMode?.getKey() == oldKey
        // Closed even when no matching key was found.
        PlayerWindowManager.closeLivePusherPipMode(host)

        val pusher = LivePusherManager.createPusher(pageCore.host, viewParams.nativeViewId)
        pusher?.let {
            val livePusherView = pusher.onCreateLivePusher(
                context,
                livePusherParams, viewParams,
                createPusherCallback(viewParams.nativeViewId) {
                    // Success is reported 200 ms after the pusher's permission-complete state
                    // change, posted on this view.
                    postDelayed({ onComplete(true) }, 200)
                }
            )
            val style = viewParams.style

            FLog.d("LivePusherContainer", "addLivePusher style=$style")

            // A missing size value becomes 0 through orZero; for example, a style with no height
            // gives a 0-high wrapper.
            val width = style?.width?.let {
                it.toPx(context)
            }.orZero()
            val height = style?.height?.let {
                it.toPx(context)
            }.orZero()

            val frameLayoutParams = FrameLayout.LayoutParams(width, height).apply {
                leftMargin =
                    style?.left?.let { it.toPx(context) }.orZero()
                topMargin =
                    style?.top?.let { it.toPx(context) }.orZero()
            }
            // Read back by updateLivePusher, so an update cannot change the rendering mode.
            livePusherView.setTag(R.id.fin_live_same_layer, viewParams.isSameLayer)
            updateViewVisibility(livePusherView, viewParams.isSameLayer, livePusherParams?.hide)

            // The wrapper carries the size and margins and the pusher view fills it; the id tag
            // lets updateLivePusherLocation and removeLivePusher find it.
            val container = FrameLayout(context)
            container.tag = viewParams.nativeViewId
            container.addView(
                livePusherView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                )
            )
            addView(container, frameLayoutParams)
            // Recorded before attachPusherView so the map already holds the view when the context
            // is created.
            livePusherViews[viewParams.nativeViewId] = livePusherView
            attachPusherView(pusher, livePusherView, isOldPipMode)
        } ?: run {
            onComplete.invoke(false)
        }
    }

    /**
     * hide true gives INVISIBLE; otherwise same-layer views are INVISIBLE and the rest VISIBLE.
     * GONE is never used, so the wrapper keeps its layout space.
     */
    private fun updateViewVisibility(livePusherView: View, isSameLayer: Boolean, hide: Boolean?) {
        FLog.d(
            "LivePusherContainer",
            "updateLivePusherView isSameLayer=$isSameLayer  hide=$hide"
        )
        if (true == hide) {
            livePusherView.visibility = View.INVISIBLE
        } else {
            // 同层渲染默认不显示
            if (isSameLayer) {
                livePusherView.visibility = View.INVISIBLE
            } else {
                livePusherView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Changes only existing FrameLayout params of the tagged wrapper; a null style changes
     * nothing, and each missing field becomes 0.
     */
    private fun updateLivePusherLocation(viewParams: ShowNativeViewParams) {
        val style = viewParams.style
        FLog.d("LivePusherContainer", "updateLivePusherLocation style=$style")
        if (style != null) {
            val viewContainer = findViewWithTag<View>(viewParams.nativeViewId)
            val livePusherLayoutParam = viewContainer?.layoutParams

            (livePusherLayoutParam as? FrameLayout.LayoutParams)?.let {
                it.width = style.width?.let { it.toPx(context) }.orZero()
                it.height = style.height?.let { it.toPx(context) }.orZero()
                it.leftMargin =
                    style.left?.let { it.toPx(context) }.orZero()
                it.topMargin = style.top?.let { it.toPx(context) }.orZero()
            }
            viewContainer?.requestLayout()
        }
    }

    /**
     * Returns without calling the callback when parsing throws, no pusher exists for the id, or no
     * view is recorded.
     */
    fun invokeLivePusherTask(params: String, callback: ICallback) {
        FLog.d("LivePusherContainer", "invokeLivePusherTask $params")
        val lpsParams = try {
            getGSon().fromJson<InvokeNativeViewTaskParams>(
                params,
                InvokeNativeViewTaskParams::class.java
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        val pusher = LivePusherManager.getPusher(lpsParams.nativeViewId)
        pusher?.let {
            livePusherViews[lpsParams.nativeViewId]?.let {
                val eventHandler = pusher.onCreateEventHandler(
                    context,
                    lpsParams.nativeViewId, it
                )
                dispatchTask(eventHandler, lpsParams, InvokeCallbackAdapter(callback))
            }
        }
    }

    /**
     * Maps each event name to the handler method of the same name; an unknown name does nothing,
     * and the callback is never called.
     */
    private fun dispatchTask(
        eventHandler: ILivePusher.EventHandler,
        params: InvokeNativeViewTaskParams,
        callback: INativeView.ICallback
    ) {
        when (params.eventName) {
            "livePusherStopPreview" -> {
                eventHandler.livePusherStopPreview(
                    params.data,
                    callback
                )
            }
            "livePusherPauseBGM" -> {
                eventHandler.livePusherPauseBGM(
                    params.data,
                    callback
                )
            }
            "livePusherResumeBGM" -> {
                eventHandler.livePusherResumeBGM(
                    params.data,
                    callback
                )
            }
            "livePusherSetBGMVolume" -> {
                eventHandler.livePusherSetBGMVolume(
                    params.data,
                    callback
                )
            }
            "livePusherResume" -> {
                eventHandler.livePusherResume(
                    params.data,
                    callback
                )
            }
            "livePusherToggleTorch" -> {
                eventHandler.livePusherToggleTorch(
                    params.data,
                    callback
                )
            }
            "livePusherSetMICVolume" -> {
                eventHandler.livePusherSetMICVolume(
                    params.data,
                    callback
                )
            }
            "livePusherStopBGM" -> {
                eventHandler.livePusherStopBGM(
                    params.data,
                    callback
                )
            }
            "livePusherPause" -> {
                eventHandler.livePusherPause(
                    params.data,
                    callback
                )
            }
            "livePusherStart" -> {
                eventHandler.livePusherStart(
                    params.data,
                    callback
                )
            }
            "livePusherStartPreview" -> {
                eventHandler.livePusherStartPreview(
                    params.data,
                    callback
                )
            }
            "livePusherPlayBGM" -> {
                eventHandler.livePusherPlayBGM(
                    params.data,
                    callback
                )
            }
            "livePusherStop" -> {
                eventHandler.livePusherStop(
                    params.data,
                    callback
                )
            }
            "livePusherSnapshot" -> {
                eventHandler.livePusherSnapshot(
                    params.data,
                    callback
                )
            }
            "livePusherSwitchCamera" -> {
                eventHandler.livePusherSwitchCamera(
                    params.data,
                    callback
                )
            }
        }
    }

    /**
     * Creates a context for the new view; if the replaced pusher was in PiP, that state moves to
     * this context, and this context becomes the one that receives navigation events.
     */
    private fun attachPusherView(
        pusher: ILivePusher?,
        livePusherView: View,
        isOldPipMode: Boolean
    ) {
        val pusherContext = LivePusherManager.createContext(
            host,
            pusher,
            livePusherView,
            pageCore
        )
        pusherContext?.apply {
            attach()
            if (isOldPipMode) {
                updatePipState(this, false)
            }
            // Makes this context the target of the page navigation listener, which is registered
            // once per container.
            setPictureInPLaunchListener(this)
        }
    }

    /**
     * Turns the map results from native views into JSONObject for the API callback.
     */
    class InvokeCallbackAdapter(private val callback: ICallback) : INativeView.ICallback {

        override fun onFail(data: Map<String, Any?>) {
            callback.onFail(JSONObject(data))
        }

        override fun onSuccess(data: Map<String, Any?>) {
            callback.onSuccess(JSONObject(data))
        }
    }

}
