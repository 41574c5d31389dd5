package com.syvonix.lib.applet

import androidx.fragment.app.FragmentActivity
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.main.host.Host
import org.robolectric.Robolectric

/** An applet's host in a plain activity, for the APIs that run in one. */
class TestHost(appId: String = "demo", userId: String = "u1") : Host(
    Robolectric.buildActivity(FragmentActivity::class.java).setup().get(),
    FinAppInfo(appId, "release", "Demo", null), false, false, emptyList(), emptyList(), null, null
) {
    private val config = FinAppConfig().also { it.userId = userId }
    val restarts = mutableListOf<List<String?>>()
    /** What went to the service's JS side: event and params, from any thread. */
    val sent = java.util.concurrent.CopyOnWriteArrayList<Pair<String, org.json.JSONObject>>()
    /** The page shown on top, if a test shows one. */
    var shownPage: com.syvonix.lib.applet.page.BasePage? = null

    override fun currentPage() = shownPage

    override val appConfig get() = AppConfig(appId, listOf("pages/index/index"), null)
    override val appConfigOrNull: AppConfig? get() = appConfig
    override val finAppConfig get() = config
    override fun closeApplet(restart: Boolean) = activity.finish()
    override fun restartApplet(sessionId: String?, pagePath: String?, query: String?) {
        restarts += listOf(pagePath, query)
    }
    override fun sendToServiceJSBridge(event: String, params: String, viewId: Int?, valueCallback: android.webkit.ValueCallback<String>?) {
        sent += event to org.json.JSONObject(params)
    }
}

/** The answers a call got. */
class Answers : com.syvonix.lib.applet.interfaces.ICallback {
    val ok = mutableListOf<org.json.JSONObject?>()
    val failed = mutableListOf<org.json.JSONObject?>()
    override fun onSuccess(result: org.json.JSONObject?) { ok += result }
    override fun onFail(result: org.json.JSONObject?) { failed += result }
}

/** Robolectric starts no bound service by itself: each bind from now on gets the SDK's service. */
fun bindFinAppService() {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val binder = Robolectric.buildService(com.syvonix.lib.applet.ipc.FinAppAIDLService::class.java).create().get().onBind(null)
    org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
        android.content.ComponentName(app, com.syvonix.lib.applet.ipc.FinAppAIDLService::class.java), binder)
}

/**
 * Each bind from now on gets the SDK's player service: one for the process, as `PlayerServiceManager` binds it once and
 * keeps its binder.
 */
fun bindPlayerService(): com.syvonix.lib.applet.media.video.server.PlayerService {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    val service = playerService ?: Robolectric.buildService(com.syvonix.lib.applet.media.video.server.PlayerService::class.java).create().get()
    playerService = service
    org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
        android.content.ComponentName(app, com.syvonix.lib.applet.media.video.server.PlayerService::class.java), service.onBind(null))
    return service
}

private var playerService: com.syvonix.lib.applet.media.video.server.PlayerService? = null
