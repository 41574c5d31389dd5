/*
 * Runs an applet inside a FragmentActivity and links it to an AIDL service in the same package.
 * start() subscribes the host to a headless LifecycleFragment and binds FinAppAIDLService. On
 * connection, the host registers its HostIpcServer stub and replays API calls that were queued
 * while disconnected. The service calls back through that stub, whose methods route through
 * runInAppletProcess, usually onto the UI thread, into the abstract hooks: the web and service JS
 * bridges, snapshots, closing and killing. serviceBound, serviceConnected and the call queue are
 * shared between binder callbacks and callers, and onDestroy unregisters and unbinds, after which
 * a binder death no longer rebinds.
 */
package com.syvonix.lib.applet.main.host

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.webkit.ValueCallback
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.ipc.FinAppAIDLService
import com.syvonix.lib.applet.ipc.FinAppApiCall
import com.syvonix.lib.applet.ipc.FinAppBoolCallback
import com.syvonix.lib.applet.ipc.FinAppCallback
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.ipc.IFinAppAidlServer
import com.syvonix.lib.applet.ipc.IFinAppCallback
import com.syvonix.lib.applet.lifecycle.LifecycleFragment
import com.syvonix.lib.applet.lifecycle.LifecycleObserver
import com.syvonix.lib.applet.lifecycle.LifecycleRegistry
import com.syvonix.lib.applet.lifecycle.LifecycleRegistryOwner
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback
import com.syvonix.lib.applet.modules.common.getGSon
import com.syvonix.lib.applet.modules.ext.AppletPermissionUtils
import com.syvonix.lib.applet.modules.ext.runWeakTask
import com.syvonix.lib.applet.modules.log.FLog
import com.syvonix.lib.applet.modules.webview.WebViewCookieManager
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

abstract class HostBase(
        @get:Keep open val activity: FragmentActivity,
        finAppInfo: FinAppInfo,
        val isSingleTask: Boolean,
        val isOfflineEnabled: Boolean,
        val registeredApiNameList: List<String>,
        registeredWebApiNameList: List<String>,
        val extraApiNameList: List<String>?,
        val error: Error?
) : LifecycleRegistryOwner, LifecycleObserver {

    /**
     * Reading this property is what adds the host as an observer of the shared fragment's
     * registry, so onCreate and onDestroy reach it only after start() or some other read.
     */
    @get:Keep
    override val lifecycleRegistry: LifecycleRegistry by lazy {
        attachLifecycleObserver(this)
    }

    @get:Keep
    @Volatile
    var finAppInfo: FinAppInfo = finAppInfo

    /**
     * Computed once from the runtime type, so only ComponentHost instances report true.
     */
    @get:Keep
    val isComponent: Boolean by lazy {
        this is ComponentHost
    }
    /**
     * While true, invokeAidlServerApi drops calls outright: they are neither run nor queued.
     */
    private var invokeDisabled: Boolean = false

    @get:Keep
    abstract val appConfig: AppConfig
    @get:Keep
    abstract val appConfigOrNull: AppConfig?
    @get:Keep
    abstract val finAppConfig: FinAppConfig

    /**
     * Assigned only in onServiceConnected. invokeTask reads it only after serviceConnected is
     * true, and onDestroy guards its use with isInitialized.
     */
    private lateinit var appAidlServer: IFinAppAidlServer
    /**
     * Decides whether invokeAidlServerApi runs a call at once or queues it. It becomes true just
     * before onAppletReady and false on onServiceDisconnected.
     */
    @Volatile
    private var serviceConnected: Boolean = false
    /**
     * True from the first bind request until onDestroy unbinds.
     */
    @Volatile
    private var serviceBound: Boolean = false
    /**
     * Stays 0 until start() runs, so without start() every queued call also triggers a rebind.
     */
    private var startTime: Long = 0
    /**
     * Copy-on-write lets callers append from any thread while onServiceConnected copies and clears
     * the list on the main thread.
     */
    private val toBeInvokedApis = CopyOnWriteArrayList<FinAppApiCall>()

    private val serviceConnection: ServiceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                appAidlServer = IFinAppAidlServer.Stub.asInterface(binder)
                try {
                    // When the remote process dies, the recipient unlinks itself and, if the host
                    // is still bound, tells the subclass and binds again; the next
                    // onServiceConnected links a fresh recipient.
                    binder?.linkToDeath(object : IBinder.DeathRecipient {
                        override fun binderDied() {
                            binder.unlinkToDeath(this, 0)
                            // A host that has already unbound does not bind again.
                            if (!serviceBound) {
                                return
                            }
                            FLog.d(TAG, "binderDied, Binder remote service once again")
                            onAidlServerDied()
                            bindAidlService()
                        }
                    }, 0)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                // The flag is set before onAppletReady, so calls made from that hook run directly
                // instead of being queued behind the replay.
                serviceConnected = true
                onAppletReady()
                try {
                    appAidlServer.registerCallback(finAppCallback)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                FLog.d(TAG, "onServiceConnected toBeInvokedAidlServerApi : $toBeInvokedApis")
                // Copying and then clearing keeps replayed calls, which now run immediately, from
                // touching the list being iterated. Queued registerListener and unregisterListener
                // calls are discarded rather than replayed.
                val toBeInvokeApiList = toBeInvokedApis.toList()
                toBeInvokedApis.clear()
                toBeInvokeApiList.forEach { finAppApiCall ->
                    when (finAppApiCall.apiName) {
                        "registerListener", "unregisterListener" -> {
                            // ignore it
                        }
                        else -> {
                            invokeAidlServerApi(finAppApiCall.apiName, finAppApiCall.api)
                        }
                    }
                }
            }

            /**
             * Only the flag changes here; serviceBound stays true, so later calls queue and may
             * rebind instead of being lost.
             */
            override fun onServiceDisconnected(name: ComponentName?) {
                serviceConnected = false
                FLog.d(TAG, "onServiceDisconnected")
            }
        }
    }

    // Uses the FinAppInfo passed to the constructor, not the current property value
    private val finAppCallback: IFinAppCallback by lazy {
        // Lazy creation gives one stub instance, so registerCallback and unregisterCallback see
        // the same object.
        HostIpcServer(finAppInfo)
    }

    @get:Keep
    val appId: String
        get() = finAppInfo.appId

    /**
     * Final and empty, so subclasses cannot hook creation through the lifecycle; setup starts in
     * start().
     */
    final override fun onCreate() {

    }

    open fun start() {
        // 触发 lifecycleRegistry 的实例化
        lifecycleRegistry
        bindAidlService()
        // startTime is taken after the bind request, and the 1000 ms rebind window in
        // invokeAidlServerApi is measured from here.
        startTime = System.currentTimeMillis()
    }

    /**
     * Binds explicitly by class and package, with the action
     * "<packageName>.action.APP_AIDL_SERVER". BIND_AUTO_CREATE starts the service if it is not
     * running. serviceBound is set first so the death recipient and onDestroy treat the host as
     * bound.
     */
    private fun bindAidlService() {
        FLog.d(TAG, "bindService")
        serviceBound = true
        val packageName = activity.packageName
        activity.bindService(Intent(activity, FinAppAIDLService::class.java)
                .setPackage(packageName)
                .setAction("$packageName.action.APP_AIDL_SERVER"), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    abstract fun onAidlServerDied()

    abstract fun onAppletReady()

    /**
     * The callback is unregistered only if a connection once set appAidlServer and its binder is
     * still alive, so a dead service is not called. Clearing serviceBound also makes a later
     * binderDied return without rebinding.
     */
    override fun onDestroy() {
        if (this::appAidlServer.isInitialized && appAidlServer.asBinder().isBinderAlive) {
            try {
                appAidlServer.unregisterCallback(finAppCallback)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        // Unbinding happens whenever a bind was requested, connected or not.
        if (serviceBound) {
            serviceBound = false
            activity.unbindService(serviceConnection)
        }
    }

    /**
     * Every host in one activity reuses the fragment under "lifecycle_host_fragment_tag" once it
     * has been added, and adds its observer to that fragment's registry.
     */
    private fun attachLifecycleObserver(observer: LifecycleObserver): LifecycleRegistry {
        val fragmentManager = activity.supportFragmentManager
        val fragment = fragmentManager.findFragmentByTag("lifecycle_host_fragment_tag") as? LifecycleFragment
        if (fragment == null) {
            val lifecycleFragment = LifecycleFragment()
            lifecycleFragment.lifecycleRegistry.addObserver(observer)
            fragmentManager.beginTransaction().add(lifecycleFragment, "lifecycle_host_fragment_tag").commit()
            return lifecycleFragment.lifecycleRegistry
        } else {
            val lifecycleFragment = fragment
            lifecycleFragment.lifecycleRegistry.addObserver(observer)
            return lifecycleFragment.lifecycleRegistry
        }
    }

    abstract fun requestData(callback: FinCallback<Any>)

    /**
     * Runs api on the caller's thread when connected, and otherwise queues it for replay in
     * onServiceConnected. For example, a call made 300 ms after start while still disconnected is
     * only queued and waits for the first bind. The same call at 1500 ms is queued and also
     * triggers bindService again.
     */
    fun invokeAidlServerApi(apiName: String, api: (IFinAppAidlServer) -> Unit) {
        if (invokeDisabled) {
            return
        }

        if (!serviceConnected) {
            FLog.d(TAG, "invokeAidlServerApi $apiName isServiceConnected:false")
        }

        val queueTask = {
            toBeInvokedApis.add(
                    FinAppApiCall(
                            apiName, api
                    )
            )

            if (System.currentTimeMillis() - startTime > 1000) {
                bindAidlService()
            }
        }

        // A call that finds the binder dead is logged and dropped, not queued. Exceptions thrown
        // by api are logged and never reach the caller.
        val invokeTask = {
            FLog.d(TAG, "invokeAidlServerApi $apiName invoked")
            try {
                if (appAidlServer.asBinder().isBinderAlive) {
                    api(appAidlServer)
                } else {
                    FLog.w(TAG, "invokeAidlServerApi:$apiName, Binder is dead")
                }
            } catch (e: Exception) {
                FLog.e(TAG, "invokeAidlServerApi:$apiName", e)
            }
        }

        if (serviceConnected) {
            invokeTask.invoke()
        } else {
            queueTask.invoke()
        }
    }

    abstract fun requestFromService(name: String, callback: FinSimpleCallback<String>)

    abstract fun notifyService(event: String, params: String)

    @Keep
    abstract fun capturePicture(snapShotWholePage: Boolean, onGet: (String?) -> Unit)

    @Keep
    abstract fun sendToWebJSBridge(event: String, params: String, viewId: Int, valueCallback: ValueCallback<String>? = null)

    abstract fun evaluateInWeb(callback: ValueCallback<String>)

    abstract fun notifyWeb(event: String, params: String)

    abstract fun evaluateInService(callback: ValueCallback<String>)

    @Keep
    abstract fun sendToServiceJSBridge(event: String, params: String, viewId: Int? = null, valueCallback: ValueCallback<String>? = null)

    abstract fun setVisible(visible: Boolean)

    /**
     * Parses the JSON on the UI thread. A null parse result or a missing "visible" key gives
     * false, so {"visible":true} shows the dot and anything else hides it.
     */
    private fun applyVisibilityFromJson(json: String?) {
        activity.runOnUiThread {
            val jsonObject = AppletPermissionUtils.parseJsonObject(json)
            val visible = jsonObject?.optBoolean("visible") ?: false
            setVisible(visible)
        }
    }

    /**
     * Replayed calls pass through the same check, so queued calls are also dropped if the flag is
     * set when the connection arrives.
     */
    fun setInvokeDisabled(flag: Boolean) {
        invokeDisabled = flag
    }

    abstract fun closeApplet(restart: Boolean = false)

    abstract fun killAppletProcess(finAppProcess: FinAppProcess)

    @Keep
    abstract fun moveTaskToFront()

    abstract fun runInAppletProcess(finAppProcess: FinAppProcess, api: () -> Unit)

    @Instrumented
    private inner class HostIpcServer(private val appInfo: FinAppInfo) : IFinAppCallback.Stub() {

        override fun killProcess(finAppProcess: FinAppProcess) {
            runWeakTask {
                killAppletProcess(finAppProcess)
            }
        }

        override fun moveTaskToFront() {
            this@HostBase.moveTaskToFront()
        }

        // Serializes the captured appInfo with a new Gson instance on each call.
        override fun getAppInfoJson() = Gson().toJson(appInfo)

        override fun getAppId() = appInfo.appId

        override fun notifyAppletReady() {
            runWeakTask {
                onAppletReady()
            }
        }

        override fun notifyAppletResult(finAppProcess: FinAppProcess, appId: String, result: String) {
            runInAppletProcessOnUi(finAppProcess) {
                notifyService(appId, result)
            }
        }

        // Forwards only success; evaluateInService has no error path to the remote callback.
        override fun invokeCallback(finAppProcess: FinAppProcess, callback: FinAppCallback) {
            runInAppletProcessOnUi(finAppProcess) {
                activity.runOnUiThread {
                    try {
                        evaluateInService(ValueCallback { value -> callback.onSuccess(value) })
                    } catch (e: Exception) {
                        FLog.w(TAG, "invokeCallback ", e)
                    }
                }
            }
        }

        override fun requestCallback(finAppProcess: FinAppProcess, callback: FinAppCallback) {
            runInAppletProcessOnUi(finAppProcess) {
                activity.runOnUiThread {
                    try {
                        // A non-null result reaches the remote side as its toString(), and null
                        // stays null; progress updates are ignored.
                        requestData(object : FinCallback<Any> {
                            override fun onSuccess(result: Any?) {
                                callback.onSuccess(result?.toString())
                            }

                            override fun onError(code: Int, error: String?) {
                                callback.onError(code, error)
                            }

                            override fun onProgress(status: Int, info: String?) {
                            }
                        })
                    } catch (e: Exception) {
                        FLog.w(TAG, "requestCallback ", e)
                    }
                }
            }
        }

        // A null event or null params is sent to the web bridge as an empty string.
        override fun invokeWithArgs(finAppProcess: FinAppProcess, event: String?, params: String?, viewId: Int, callback: FinAppCallback) {
            runInAppletProcessOnUi(finAppProcess) {
                activity.runOnUiThread {
                    try {
                        sendToWebJSBridge(event.orEmpty(), params.orEmpty(), viewId, ValueCallback { value -> callback.onSuccess(value) })
                    } catch (e: Exception) {
                        FLog.w(TAG, "invokeWithArgs ", e)
                    }
                }
            }
        }

        // callback may be null; the adapter then discards the outcome.
        override fun invokeWithName(finAppProcess: FinAppProcess, name: String, params: String?, callback: FinAppCallback?) {
            runInAppletProcessOnUi(finAppProcess) {
                activity.runOnUiThread {
                    try {
                        requestFromService(name, FinSimpleCallbackAdapter(callback))
                    } catch (e: Exception) {
                        FLog.w(TAG, "invokeWithName ", e)
                    }
                }
            }
        }

        override fun invokeApiWithParams(finAppProcess: FinAppProcess, event: String?, params: String?, viewId: Int, callback: FinAppCallback) {
            runInAppletProcessOnUi(finAppProcess) {
                activity.runOnUiThread {
                    try {
                        sendToServiceJSBridge(event.orEmpty(), params.orEmpty(), viewId, ValueCallback { value -> callback.onSuccess(value) })
                    } catch (e: Exception) {
                        FLog.w(TAG, "invokeApiWithParams ", e)
                    }
                }
            }
        }

        override fun notifyEvent(finAppProcess: FinAppProcess, eventId: String, data: String) {
            runInAppletProcessOnUi(finAppProcess) {
                activity.runOnUiThread {
                    try {
                        notifyWeb(eventId, data)
                    } catch (e: Exception) {
                        FLog.w(TAG, "notifyEvent ", e)
                    }
                }
            }
        }

        // The script text goes to requestFromService as the name. ScriptResultAdapter sends an
        // empty string instead of a null error message.
        override fun evaluateScript(finAppProcess: FinAppProcess, script: String, callback: FinAppCallback) {
            runInAppletProcessOnUi(finAppProcess) {
                activity.runOnUiThread {
                    try {
                        requestFromService(script, ScriptResultAdapter(callback))
                    } catch (e: Exception) {
                        FLog.w(TAG, "evaluateJS ", e)
                    }
                }
            }
        }

        // Uses the default restart = false.
        override fun closeApplet(finAppProcess: FinAppProcess) {
            runInAppletProcessOnUi(finAppProcess) {
                runWeakTask {
                    this@HostBase.closeApplet()
                }
            }
        }

        // Only "changMoreMenuRedDotVisibility" is handled, and the callback is never invoked, even
        // for that name. applyVisibilityFromJson posts to the UI thread itself.
        override fun dispatchToAppletProcess(finAppProcess: FinAppProcess, funcName: String, params: String?, callback: FinAppCallback?) {
            FLog.d(TAG, "dispatchToAppletProcess, funcName: $funcName, params: $params, callback: $callback")
            runInAppletProcessOnUi(finAppProcess) {
                when (funcName) {
                    "changMoreMenuRedDotVisibility" -> {
                        applyVisibilityFromJson(params)
                    }
                }
            }
        }

        override fun dispatchToUiCallback(finAppProcess: FinAppProcess, callback: FinAppCallback) {
            runInAppletProcessOnUi(finAppProcess) {
                activity.runOnUiThread {
                    try {
                        evaluateInWeb(ValueCallback { value -> callback.onSuccess(value) })
                    } catch (e: Exception) {
                        FLog.w(TAG, "dispatchToUiCallback ", e)
                    }
                }
            }
        }

        // capturePicture yields a snapshot file path; BitmapCallbackLambda decodes it and returns
        // the bitmap, or null when the path is null.
        override fun handleBooleanCallback(finAppProcess: FinAppProcess, snapShotWholePage: Boolean, callback: FinAppBoolCallback) {
            runInAppletProcessOnUi(finAppProcess) {
                activity.runOnUiThread {
                    try {
                        capturePicture(snapShotWholePage, BitmapCallbackLambda(callback))
                    } catch (e: Exception) {
                        FLog.w(TAG, "handleBooleanCallback ", e)
                    }
                }
            }
        }

        // Returns the pid of the process this host object lives in.
        override fun getProcessId(): Int {
            return android.os.Process.myPid()
        }

        // Mutates finAppConfig in place, including setting null arguments to null. It then writes
        // the whole config as JSON into the activity intent's "finAppConfig" extra, so later reads
        // of that intent see the new values.
        override fun updateUserInfo(userId: String?, channel: String?, phone: String?, memberUserId: String?) {
            finAppConfig.apply {
                this.userId = userId
                this.channel = channel
                this.phone = phone
                this.memberUserId = memberUserId
                activity.intent.putExtra(
                        "finAppConfig",
                        getGSon().toJson(this)
                )
            }
        }

        // Blocks the calling binder thread for up to 5 s while the main thread clears cookies; the
        // latch makes the callback's write to result visible here. On timeout the result stays
        // false. If await throws, the method returns true.
        override fun removeAllCookies(appId: String?): Boolean {
            val result = booleanArrayOf(false)
            val latch = CountDownLatch(1)
            android.os.Handler(Looper.getMainLooper()).post {
                WebViewCookieManager().removeAllCookies(object : ValueCallback<Boolean> {
                    override fun onReceiveValue(aBoolean: Boolean?) {
                        result[0] = aBoolean == true
                        latch.countDown()
                    }
                })
            }
            try {
                latch.await(5, TimeUnit.SECONDS)
            } catch (e: Throwable) {
                FLog.e(TAG, "removeAllCookies", e)
                return true
            }
            return result[0]
        }

        // Only delegates to runInAppletProcess and does not itself switch threads; the callers
        // that need the UI thread add runOnUiThread.
        private fun runInAppletProcessOnUi(appletProcessId: FinAppProcess, api: () -> Unit) {
            runInAppletProcess(appletProcessId, api)
        }
    }

    companion object {
        private const val TAG = "HostBase"
    }
}
