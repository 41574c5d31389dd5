/*
 * Checks which applet events reach a local Backend server, and with which fields. Each applet is
 * parsed from JSON through gSon, with the server's URL as its store's apiServer, and then runs
 * either as the example home activity or as a component host on a plain FragmentActivity. Events
 * are raised through the host's record calls, a page's handlers or the APIs manager. Because
 * delivery is asynchronous, the tests poll the backend with awaitUntil. The top-level
 * hostEventRecorder is one object for every host, and its pending events for a server URL show
 * what failed to send.
 */
package com.syvonix.lib.applet

import backend.Backend
import com.google.gson.JsonObject
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.host.ComponentHost
import com.syvonix.lib.applet.main.host.HostManager
import com.syvonix.lib.applet.modules.common.hostEventRecorder
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.common.getEventRecorder
import com.syvonix.lib.applet.sdk.component.ComponentCallback
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.awaitUntil

/** An applet's events go through its host to the host app's recorder, which sends them to the store server. */
@RunWith(RobolectricTestRunner::class)
class ReportEventsTest {
    /**
     * Must start before home below is built, because info() reads backend.url and property
     * initializers run in order.
     */
    private val backend = Backend().start()

    /** The example applet as the store gives it, launched through the host app's call (which sets the SDK up). */
    private val home = Robolectric.buildActivity(FinAppHomeActivity::class.java, exampleHomeIntent(FinAppConfig().apply { userId = "u1" },
        info(AppletLaunchExample.APP_ID).apply { appPath = AppletLaunchExample.info.appPath; md5 = "example-1" })).setup().get().awaitApplet()

    /**
     * Stopping after each test frees the port; the failed-report test restarts the server on the
     * same port itself.
     */
    @After
    fun stopBackend() = backend.stop()

    /** An applet of [appType]; [version] null until the store's info on it is in. */
    private fun info(appId: String, appType: String = "release", version: String? = "1.2.0") = gSon.fromJson(JsonObject().apply {
        // addProperty with a null version stores JSON null, so the parsed FinAppInfo has no
        // appVersion.
        addProperty("appId", appId); addProperty("appType", appType); addProperty("appVersion", version)
        addProperty("sequence", 3); addProperty("isGrayVersion", true); addProperty("groupId", "org9")
        addProperty("frameworkVersion", "2.1"); addProperty("from", 1001)
        // Reports for the applet go to this apiServer, and the recorder keeps failed ones under
        // the same URL.
        add("finStoreConfig", JsonObject().apply { addProperty("apiServer", backend.url) })
    }, FinAppInfo::class.java)

    /** The applet running as a component of a screen. */
    private fun applet(info: FinAppInfo): ComponentHost {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        return HostManager.createHost(activity, info, false, false, null, null, "{}", gSon.toJson(info),
            object : ComponentCallback {}).apply { start() }
    }

    /**
     * Each test uses its own applet id, and home also reports under the example's id, so filtering
     * by id keeps every count to the applet under test.
     */
    private fun events(appId: String) = backend.reportEvents().filter { it.get("applet_id").asString == appId }

    /** A page's call of the report APIs on [host]. */
    private fun report(host: ComponentHost, event: String, params: String) =
        Answers().also { host.getApisManager().invokeAsync(event, params, it) }

    @Test
    fun anAppletLaunchReachesTheReportServerWithTheAppletsInfo() {
        applet(info("launch1")).recordAppletLaunch()
        awaitUntil { events("launch1").isNotEmpty() }

        val event = events("launch1").single()
        // Every field is compared as a string, so the sequence 3 arrives as "3", the gray flag as
        // "true" and from as "1001".
        assertEquals(listOf("applet_launch", "1.2.0", "3", "true", "2.1", "org9", "1001"),
            listOf("event_type", "applet_ver", "applet_sequence", "is_gray", "basic_pack_version", "organ_id", "from")
                .map { event.get(it).asString })
        // The user id u1 is not sent as is; the server gets a 64-character value in its place.
        assertEquals(64, event.get("userId").asString.length)
    }

    @Test
    fun aPagesReportedEventReachesTheReportServer() {
        // The eventId arrives as custom_data.event_name, beside the data's own keys.
        home.getAppHost().getPageManager()!!.getCurrentPage()!!.invokeHandler("reportEvent", """{"eventId":"buy","data":{"sku":"P1"}}""")
        // Other events of the example applet may arrive too, so custom events are picked out by
        // their type.
        fun custom() = events(AppletLaunchExample.APP_ID).filter { it.get("event_type").asString == "custom_event" }
        awaitUntil { custom().isNotEmpty() }

        val event = custom().single()
        assertEquals(listOf("custom_event", "buy", "P1"), listOf(event.get("event_type").asString,
            event.getAsJsonObject("custom_data").get("event_name").asString, event.getAsJsonObject("custom_data").get("sku").asString))
    }

    @Test
    fun onlyNamedEventsAndErrorMonitorsReportAndInternalEventsKeepTheirPage() {
        val host = applet(info("rules1"))
        // Each call lacks a field it needs (reportEvent an eventId, the error monitor an
        // eventName, the internal event an eventId), and each fails once.
        assertEquals(listOf(1, 1, 1), listOf(
            report(host, "reportEvent", """{"data":{}}"""),
            report(host, "reportApmMonitor", """{"eventType":"ErrorType","payload":{}}"""),
            report(host, "reportInternalEvent", """{"pagePath":"pages/b"}""")).map { it.failed.size })

        // Of these three good calls only two reach the server: the Perf monitor is not sent, while
        // the ErrorType one becomes js_error.
        report(host, "reportApmMonitor", """{"eventType":"Perf","eventName":"slow","payload":{}}""")
        report(host, "reportApmMonitor", """{"eventType":"ErrorType","eventName":"TypeError","payload":{"line":3}}""")
        report(host, "reportInternalEvent", """{"eventId":"page_show","pagePath":"pages/b","pageId":"7"}""")
        awaitUntil { events("rules1").size == 2 }

        // Sorting by type puts js_error before page_show, so the destructuring takes the error
        // first.
        val (error, page) = events("rules1").sortedBy { it.get("event_type").asString }
        assertEquals(listOf("js_error", "TypeError", "3"), listOf(error.get("event_type").asString,
            error.get("event_name").asString, error.getAsJsonObject("payload").get("line").asString))
        // The internal event's pagePath arrives as the payload's path.
        assertEquals(listOf("page_show", "pages/b"), listOf(page.get("event_type").asString,
            page.getAsJsonObject("payload").get("path").asString))
    }

    @Test
    fun eventsWaitForTheAppletsInfoAndOnlyReleaseAppletsReport() {
        // With no version in its info yet, this applet's events are held back.
        val host = applet(info("held1", version = null))
        fun pageShow(appId: String, page: String) = getEventRecorder().recordPageShow(
            appId, null, null, null, null, null, backend.url, "1", page, System.currentTimeMillis(), 1001)
        pageShow("held1", "pages/a")
        applet(info("trial1", appType = "trial")).recordAppletLaunch()
        // Ten idles 50 ms apart give held or trial events time to go out, and none must have gone
        // out.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(0, backend.reportEvents().count { it.get("applet_id").asString in listOf("held1", "trial1") })

        // Giving the host info with a version releases the held page show, so both page shows go
        // out carrying 1.2.0.
        host.finAppInfo = info("held1")
        pageShow("held1", "pages/b")
        awaitUntil { events("held1").size == 2 }
        assertEquals(listOf("pages/a" to "1.2.0", "pages/b" to "1.2.0"), events("held1")
            .map { it.getAsJsonObject("payload").get("path").asString to it.get("applet_ver").asString }.sortedBy { it.first })
    }

    @Test
    fun aFailedReportIsKeptAndSentWithTheNext() {
        val host = applet(info("kept1"))
        val url = backend.url
        // With the server down the launch report fails and is kept in the recorder under the
        // server's URL.
        backend.stop()
        host.recordAppletLaunch()
        awaitUntil { hostEventRecorder.getReportEvents(url, 10).orEmpty().isNotEmpty() }
        assertEquals(1, hostEventRecorder.getReportEvents(url, 10)!!.size)

        // Restarting on the same port makes the kept URL valid again; the next launch sends both
        // events and empties the store.
        backend.start(java.net.URI(url).port)
        host.recordAppletLaunch()
        awaitUntil { events("kept1").size == 2 && hostEventRecorder.getReportEvents(url, 10)!!.isEmpty() }
        assertEquals(listOf(2, 0), listOf(events("kept1").size, hostEventRecorder.getReportEvents(url, 10)!!.size))
    }

    @Test
    fun anErrorMonitorWithoutAPayloadIsReported() {
        val host = applet(info("bare1"))
        // The call has no payload field at all, yet it still goes out as a js_error.
        report(host, "reportApmMonitor", """{"eventType":"ErrorType","eventName":"TypeError"}""")
        awaitUntil { events("bare1").isNotEmpty() }

        val event = events("bare1").single()
        assertEquals(listOf("js_error", "TypeError"), listOf(event.get("event_type").asString, event.get("event_name").asString))
    }
}
