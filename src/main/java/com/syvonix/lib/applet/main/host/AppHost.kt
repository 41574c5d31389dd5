/*
 * Runs an applet inside its home activity and chooses its content: a ContentView, an AppletView
 * for offline web apps, or a game container. On create it registers with the app environment and
 * sets up a main-thread handler; when sandboxed it also asks the server process for task
 * transition animations. New intents and hot launches go through onNewIntent2, which either
 * recreates the activity or passes the intent to the applet loader and refreshes the animations.
 * Closing finishes the activity when sandboxed and otherwise moves the task back, using the stored
 * back animations. resumeLaunch may release the JS engine, retrying through the handler until the
 * loader has loaded.
 */
package com.syvonix.lib.applet.main.host

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout

import androidx.annotation.Keep
import androidx.core.app.ActivityOptionsCompat

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.ApisManager
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppProcessClient
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.ContentView
import com.syvonix.lib.applet.main.GameManager
import com.syvonix.lib.applet.main.PageManager
import com.syvonix.lib.applet.main.finAppInfo
import com.syvonix.lib.applet.main.offlineweb.AppletView
import com.syvonix.lib.applet.main.event.ApiEvent
import com.syvonix.lib.applet.main.event.ApiEventFilter
import com.syvonix.lib.applet.main.launch.HotLaunchHandler
import com.syvonix.lib.applet.main.launch.Launcher
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.modules.ext.addFlagsIf
import com.syvonix.lib.applet.modules.ext.defaultIfEmpty
import com.syvonix.lib.applet.modules.ext.defaultIfEmptyLazy
import com.syvonix.lib.applet.modules.ext.getPathWithoutQuery
import com.syvonix.lib.applet.modules.ext.isNotEmpty
import com.syvonix.lib.applet.modules.ext.nullToEmpty
import com.syvonix.lib.applet.modules.ext.removeHtmlSuffix
import com.syvonix.lib.applet.modules.imageloader.ImageLoader
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.modules.report.model.PageEventInfo
import com.syvonix.lib.applet.page.view.CapsuleView
import com.syvonix.lib.applet.page.view.TabBar
import com.syvonix.lib.applet.page.view.UsingType
import com.syvonix.lib.applet.sdk.api.CapsuleHandler
import com.syvonix.lib.applet.service.JSEngineView
import com.syvonix.lib.applet.utils.AppUtils
import com.syvonix.lib.applet.utils.KeyboardUtils
import com.syvonix.lib.applet.utils.ReflectionUtils
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
class AppHost(
        activity: FinAppHomeActivity,
        finAppInfo: FinAppInfo,
        isSingleTask: Boolean,
        isSingleProcess: Boolean,
        registeredApiNameList: List<String>,
        registeredWebApiNameList: List<String>,
        extensionApiWhiteList: List<String>?,
        error: Error?
) : Host(
        activity,
        finAppInfo,
        isSingleTask,
        isSingleProcess,
        registeredApiNameList,
        registeredWebApiNameList,
        extensionApiWhiteList,
        error
), Launcher.Callbacks {

    /**
     * Kept so the overridden activity property can return the concrete FinAppHomeActivity type.
     */
    private val hostActivity: FinAppHomeActivity = activity

    /**
     * Looked up on first use, so the page must already contain R.id.capsuleView before cancelUsing
     * or notifyUsing runs.
     */
    val capsuleView: CapsuleView by lazy {
        page.findViewById<CapsuleView>(R.id.capsuleView)
    }

    /**
     * Lazily fetched for this activity; onDestroy drops the entry with
     * GameManager.remove(activity).
     */
    private val gameManager: GameManager by lazy {
        GameManager.get(activity)
    }

    var hostView: ContentView? = null
        private set

    /**
     * Set only by initAppletView, so it stays null for applets that are not offline web apps, and
     * readers use safe calls.
     */
    var appletView: AppletView? = null
        private set

    /**
     * Holds four keys, toFront/toBack with Enter/Exit, as animation resource ids; null means
     * default transitions. Only a sandboxed host fills it.
     */
    private var transitionAnimParams: Map<String, Int>? = null
    lateinit var tabBar: TabBar
    /**
     * Makes the JS engine release happen at most once, however many times releaseResources runs.
     */
    private var released: Boolean = false
    /**
     * Null until onCreateHost, so release retries requested earlier are silently skipped.
     */
    private var messageHandler: Handler? = null

    companion object {
        /**
         * Message code that the handler matches to rerun tryRelease, and that clearPendingMessages
         * removes.
         */
        private const val RELEASE = 24576
    }

    /**
     * For offline web apps the path is pagePath with the html suffix and query removed. If that is
     * empty, it falls back to the web view URL and then to "/". An empty pageId falls back to the
     * web view id as text, so a missing id gives "null".
     */
    override fun getPageEventInfo(): PageEventInfo {
        return if (finAppInfo.isOfflineWeb()) {
            val webViewId = appletView?.getWebViewContainer()?.getWebView()?.getViewId()
            var path = appletView?.pagePath.removeHtmlSuffix().getPathWithoutQuery()
            if (path.isNullOrEmpty()) {
                path = appletView?.getWebViewContainer()?.getWebView()?.getUrl()?.let {
                    if (it.isNotEmpty()) it.toString() else null
                } ?: "/"
            }
            PageEventInfo(path, appletView?.pageId.defaultIfEmpty(webViewId.toString()))
        } else {
            super.getPageEventInfo()
        }
    }

    fun reLaunch() {
        val pagePath = appConfig.rootPath
        invokeApi(
                ApiEvent("reLaunch", pagePath, false, true, object : ApiEventFilter {
                    override fun filter(finAppletApiEvent: ApiEvent): ApiEventFilter.FilterResult {
                        val pageManager = getPageManager()
                        // While the page manager is locked the event waits for a signal; with no
                        // page manager it is handled at once.
                        return if (pageManager != null && pageManager.isLocked()) ApiEventFilter.FilterResult.WAIT_FOR_SIGNAL else ApiEventFilter.FilterResult.HANDLE_NEXT_EVENT
                    }

                })
        ) { success ->
            if (!success) getPageManager()?.isLocked()
        }
    }

    /**
     * Cancels a release retry that tryRelease has queued but not yet run.
     */
    fun clearPendingMessages() {
        messageHandler?.removeMessages(RELEASE)
    }

    /**
     * Closes locally first, then tells the server process which appId was closed; a
     * RemoteException is only printed.
     */
    fun notifyCloseButtonClicked() {
        closeApplet()
        invokeAidlServerApi("onNavigationBarCloseButtonClicked") {
            try {
                it.onNavigationBarCloseButtonClicked(this@AppHost.appId)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            null
        }
    }

    fun isReleased(): Boolean {
        return released
    }

    /**
     * Rewrites the intent's FinAppInfo JSON with the new path and query and stores the new
     * sessionId if one is given. It then starts the same intent again and finishes this activity
     * with no transition. Sandboxed hosts drop SINGLE_TOP so that a new instance starts; other
     * hosts add CLEAR_TASK instead.
     */
    override fun restartApplet(newSessionId: String?, pagePath: String?, query: String?) {
        FLog.d("AppHost", "restartApplet newSessionId:$newSessionId pagePath:$pagePath query:$query")
        val intent = activity.intent
        val finAppInfo = buildFinAppInfo(intent.getStringExtra("EXTRA_FIN_APP_INFO"), pagePath, query)
        if (finAppInfo != null) {
            intent.putExtra("EXTRA_FIN_APP_INFO", GsonInstrumentation.toJson(getGSon(), finAppInfo))
        }
        newSessionId?.also { intent.putExtra("sessionId", it) }
        if (isSandboxed()) intent.flags = intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP.inv()
        activity.startActivity(
                addFlagsIf(intent, Intent.FLAG_ACTIVITY_CLEAR_TASK) {
                    !isSandboxed()
                }
        )
        activity.finish()
        activity.overridePendingTransition(0, 0)
    }

    fun initContentView() {
        val hostView = ContentView(this).also {
            this.hostView = it
        }
        getContainer().addView(hostView.view, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    @Keep
    @JvmOverloads
    fun cancelUsing(versionMajor: Int, cancelImmediately: Boolean = false) {
        capsuleView.cancelUsing(versionMajor, cancelImmediately)
    }

    /**
     * Offline web snapshots come straight from appletView, or null if it is absent. Games answer
     * through GameManager's callback, and every other applet uses Host.
     */
    override fun capturePicture(
            snapShotWholePage: Boolean,
            onGet: (String?) -> Unit
    ) {
        when {
            finAppInfo.isOfflineWeb() -> onGet(appletView?.getSnapshot(snapShotWholePage))
            finAppInfo.isGame() -> GameManager.get(activity).capturePicture(snapShotWholePage, onGet)
            else -> super.capturePicture(snapShotWholePage, onGet)
        }
    }

    /**
     * The tab bar is built only when AppConfig finishes initializing; reading tabBar before then
     * throws, because it is lateinit.
     */
    fun initTabBarOnConfig() {
        appConfig.addOnInitializeCallback(object : AppConfig.OnInitializeCallback {
            override fun onInitialize(config: AppConfig) {
                tabBar = TabBar(activity, appConfig)
            }

        })
    }

    fun isTransitionCloseButtonHidden(): Boolean {
        return finAppConfig.uiConfig?.isHideTransitionCloseButton ?: false
    }

    fun destroyAppletView() {
        appletView?.release()
    }

    /**
     * Registers with FinAppEnv before Host setup runs, and creates the handler before any release
     * retry can be queued.
     */
    override fun onCreateHost() {
        FinAppEnv.onActivityCreate(appId, activity)
        super.onCreateHost()
        initMessageHandler()
        invokeAidlServerApi("getActivityTransitionAnim") {
            // An unsandboxed host leaves transitionAnimParams null, so later transitions use the
            // defaults.
            if (!isSandboxed()) return@invokeAidlServerApi
            val result = it.getActivityTransitionAnim()
            if (result != null) transitionAnimParams = mapOf(
                    "toFrontEnterAnim" to result["toFrontEnterAnim"] as Int,
                    "toFrontExitAnim" to result["toFrontExitAnim"] as Int,
                    "toBackEnterAnim" to result["toBackEnterAnim"] as Int,
                    "toBackExitAnim" to result["toBackExitAnim"] as Int)
            null
        }
    }

    /**
     * Hands the click to the embedding app's capsule handler if it exists and reflection finds
     * onCloseButtonClick, passing a CloseButtonClickHandler bound to this host. Otherwise it uses
     * the default close path.
     */
    fun handleCloseButton() {
        val capsuleHandler = FinAppProcessClient.capsuleHandler
        val hasMethod = ReflectionUtils.hasMethod(capsuleHandler, "onCloseButtonClick")
        if (capsuleHandler != null && hasMethod) {
            val closeButtonClickHandler = CapsuleHandler.CloseButtonClickHandler(this)
            capsuleHandler.onCloseButtonClick(activity, appId, closeButtonClickHandler)
        } else {
            notifyCloseButtonClicked()
        }
    }

    /**
     * Only unsandboxed tasks are relabelled. The label is the applet title, or the host app's name
     * when the title is empty. It is set at once without an icon, and AvatarLoadCallback reapplies
     * it with the avatar if that loads.
     */
    fun updateTaskDescription() {
        if (!isSandboxed()) {
            val updateTaskDesc = { label: String, bitmap: Bitmap? ->
                activity.setTaskDescription(ActivityManager.TaskDescription(label, bitmap))
            }
            val tmpLabel = finAppInfo.appTitle.defaultIfEmptyLazy { nullToEmpty(AppUtils.getAppName(activity)) }
            updateTaskDesc(tmpLabel, null)
            ImageLoader.get(activity).load(finAppInfo.appAvatar, finAppInfo, AvatarLoadCallback(this, updateTaskDesc, tmpLabel))
        }
    }

    /**
     * In float mode the page's margins and size take the configured x, y, width and height; the
     * cast assumes margin layout params. The posted orientationchange event runs after that layout
     * pass, so the current page's scripts get told about the new size.
     */
    fun applyFloatWindowConfig() {
        val floatWindowConfig = finAppConfig.uiConfig.floatWindowConfig
        if (floatWindowConfig?.floatMode == true) {
            (page.layoutParams as ViewGroup.MarginLayoutParams).let {
                it.marginStart = floatWindowConfig.x
                it.topMargin = floatWindowConfig.y
                it.width = floatWindowConfig.width
                it.height = floatWindowConfig.height
                page.layoutParams = it
                page.postInvalidate()
            }
            page.post {
                getPageManager()?.getCurrentPage()?.pageCore?.pageWebView?.evaluate(
                        "window.dispatchEvent(new Event('orientationchange'))")
            }
        }
    }

    /**
     * Uses the stored toFront animations, with 0 for a missing key, or a null bundle for default
     * motion when none are stored.
     */
    override fun moveTaskToFront() {
        FLog.d("AppHost", "moveTaskToFront")
        val am = (activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
        if (am != null) {
            val bundle = transitionAnimParams?.let { params ->
                val activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(activity,
                        params["toFrontEnterAnim"] ?: 0,
                        params["toFrontExitAnim"] ?: 0)
                activityOptionsCompat.toBundle()
            }
            am.moveTaskToFront(activity.taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION, bundle)
        }
    }

    @Keep
    fun notifyUsingLocation(versionMajor: Int) {
        notifyUsing(versionMajor, UsingType.LOCATION)
    }

    @Keep
    fun notifyUsingRecord(versionMajor: Int) {
        notifyUsing(versionMajor, UsingType.RECORD)
    }

    /**
     * Host cleanup runs first, then the applet view, the environment entry and the GameManager
     * entry for this activity are removed.
     */
    override fun onDestroy() {
        super.onDestroy()
        appletView?.destroy()
        FinAppEnv.onActivityDestroy(appId, activity)
        GameManager.remove(activity)
    }

    /**
     * Publishes this host's page list to PageManager.lastPages before Host resume logic runs.
     */
    override fun onResume() {
        getPageManager()?.apply {
            PageManager.lastPages = pages
        }
        super.onResume()
        FinAppEnv.onActivityResume(appId, activity)
    }

    override val activity: FinAppHomeActivity
        get() = hostActivity

    fun initGame(gameService: JSEngineView, apisManager: ApisManager) {
        gameManager.setup(gameService, apisManager)
        gameManager.attachTo(getContainer())
    }

    /**
     * The view is added to the container before init() and stored only afterwards.
     */
    fun initAppletView(apisManager: ApisManager) {
        AppletView(this, apisManager).also {
            getContainer().addView(it.view, MATCH_PARENT, MATCH_PARENT)
            it.init()
            appletView = it
        }
    }

    /**
     * Recreates the activity and stops if the JS engine needs it. If the page is not resumed and
     * the intent carries app info, that info is prepared and applied. A launched applet recreates
     * once the engine is ready and the method goes on; an unlaunched one recreates immediately and
     * stops. Errors there are logged and the method continues.
     */
    fun onNewIntent2(intent: Intent, isPageResumed: Boolean) {
        FLog.d("AppHost", "onNewIntent")
        if (getAppletLoader().getJsEngine().needsRecreate()) {
            activity.recreate()
            return
        }
        val finAppInfo = intent.finAppInfo
        if (finAppInfo?.getPendingRecordAppletLaunch() == true) {
            recordAppletLaunch()
        }
        if (!isPageResumed && finAppInfo != null) {
            try {
                applyFinAppInfo(getAppletLoader().prepareFinAppInfo(finAppInfo))
                // The recreate is deferred, so the hot start flag and loader.onNewIntent below
                // still run first.
                if (isLaunched()) {
                    getAppletLoader().getJsEngine().doOnReady { activity.recreate() }
                } else {
                    activity.recreate()
                    return
                }
            } catch (e: Exception) {
                FLog.e("AppHost", "onNewIntent error", e)
                e.printStackTrace()
            }
        }
        isHotStart = true
        getAppletLoader().onNewIntent(intent)
        invokeAidlServerApi("getActivityTransitionAnim") {
            if (!isSandboxed()) return@invokeAidlServerApi
            val result = it.getActivityTransitionAnim()
            // Unlike onCreateHost, a null answer clears any animations stored earlier.
            if (result == null) {
                transitionAnimParams = null
            } else transitionAnimParams = mapOf(
                    "toFrontEnterAnim" to result["toFrontEnterAnim"] as Int,
                    "toFrontExitAnim" to result["toFrontExitAnim"] as Int,
                    "toBackEnterAnim" to result["toBackEnterAnim"] as Int,
                    "toBackExitAnim" to result["toBackExitAnim"] as Int)
            null
        }
    }

    /**
     * The applet opened again while it runs: a hot launch shows it again on the start the intent
     * names; a newer version in its store restarts it with the intent's info.
     */
    fun hotLaunch(intent: Intent) {
        // Copies launch time and force-update from the new intent before HotLaunchHandler decides;
        // its fallback runs onNewIntent2 as not resumed.
        intent.finAppInfo?.let {
            finAppInfo.launchTime = it.launchTime
            finAppInfo.isForceUpdate = it.isForceUpdate
        }
        HotLaunchHandler(this) { onNewIntent2(intent, false) }.onLaunch()
    }

    /**
     * Passes isPageResumed = true, so onNewIntent2 skips reapplying app info and goes straight to
     * the hot start.
     */
    override fun onAppHotLaunchStart() {
        onNewIntent2(activity.intent, true)
    }

    /**
     * A sandboxed host reports the close before finishing and plays the stored back animations.
     * Otherwise the task moves back first and the close is reported afterwards.
     */
    override fun finishOrMoveBack(isFinishActivityImmediately: Boolean) {
        if (isSandboxed()) {
            onAppletClosed()
            activity.finish()
            transitionAnimParams?.apply {
                activity.overridePendingTransition(
                        this["toBackEnterAnim"] ?: 0,
                        this["toBackExitAnim"] ?: 0)
            }
        } else {
            moveToBack(isFinishActivityImmediately)
            onAppletClosed()
        }
    }

    /**
     * Ignores calls for other applets; false finishes the activity and true releases the JS
     * engine, waiting if the loader is not ready.
     */
    fun resumeLaunch(appId: String, shouldResume: Boolean) {
        if (appId != this.finAppInfo.appId) {
            FLog.d("AppHost", "appId does not match, resumeLaunch is not executed")
            return
        }
        if (!shouldResume) {
            activity.finish()
        } else {
            tryRelease()
        }
    }

    private fun notifyUsing(versionMajor: Int, type: UsingType) {
        capsuleView.notifyUsing(versionMajor, type)
    }

    /**
     * Hides the keyboard before moving the task back. An immediate finish uses no animation;
     * otherwise the stored back animations play if present. Returns whether the task moved.
     */
    private fun moveToBack(isFinishActivityImmediately: Boolean): Boolean {
        KeyboardUtils.hideKeyboard(activity)
        val result = activity.moveTaskToBack(true)
        if (isFinishActivityImmediately) {
            activity.overridePendingTransition(0, 0)
        } else transitionAnimParams?.apply {
            activity.overridePendingTransition(
                    this["toBackEnterAnim"] ?: 0,
                    this["toBackExitAnim"] ?: 0)
        }
        return result
    }

    /**
     * Polls about every 20 ms: a loader that finishes after 50 ms is released on the third retry,
     * at roughly 60 ms.
     */
    private fun tryRelease() {
        if (getAppletLoader().isLoaded()) {
            releaseResources()
        } else {
            // Retry shortly until the loader is ready.
            messageHandler?.sendEmptyMessageDelayed(RELEASE, 20)
        }
    }

    /**
     * Detaches the engine view on the UI thread only if it is attached to the page. released is
     * set even when the engine was already released.
     */
    private fun releaseResources() {
        if (getAppletLoader().hasJsEngine()) {
            val jsEngine = getAppletLoader().getJsEngine()
            if (jsEngine.isAttachedToPage()) {
                activity.runOnUiThread {
                    page.removeView(getJsEngineView())
                }
            }
        }
        if (!released) {
            getAppletLoader().getJsEngine().release()
        }
        released = true
    }

    /**
     * Runs on the main looper, so retries and releases happen on the UI thread; any other message
     * code is ignored.
     */
    private fun initMessageHandler() {
        messageHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == RELEASE) {
                    tryRelease()
                }
            }
        }
    }
}
