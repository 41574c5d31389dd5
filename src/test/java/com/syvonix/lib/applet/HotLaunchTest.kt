/*
 * Checks hot launch of the example applet that is already running on FinAppHomeActivity. keep
 * seeds the device's applet store with a chosen sequence and type. launch starts the applet and
 * builds the activity from the intent that was started. check forces an update and runs
 * HotLaunchHandler until it reports a new version, finishes launching or starts another screen.
 * Launch progress is read from the performance manager's tracer entries, whose names show how far
 * the launch got.
 */
package com.syvonix.lib.applet

import android.content.Intent
import android.os.Looper
import backend.Backend
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.entity.FrameworkInfo
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.host.AppHost
import com.syvonix.lib.applet.main.host.Tracer
import com.syvonix.lib.applet.main.launch.HotLaunchHandler
import com.syvonix.lib.applet.model.Error
import com.syvonix.lib.applet.modules.store.FinAppletTypeInfoActivity
import com.syvonix.lib.applet.store.StoreManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testing.awaitUntil

/**
 * The running applet opened again is hot-launched on its home activity; forced to update, it is
 * first checked against its store (the backend stand-in): a newer version restarts it, an error is shown.
 */
@RunWith(RobolectricTestRunner::class)
class HotLaunchTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend().start()

    @After
    fun stopBackend() = backend.stop()

    /**
     * apply changes the shared AppletLaunchExample.info itself, so every call overwrites its store
     * config, and its start params when a page is given.
     */
    private fun info(page: String? = null) = AppletLaunchExample.info.apply {
        finStoreConfig = FinStoreConfig(apiServer = backend.url)
        if (page != null) startParams = FinAppInfo.StartParams(page, null, null, null)
    }

    /** The applet as the device keeps it; the store's latest (seed.json) is number 12 on framework 3.1.0. */
    private fun keep(sequence: Int, appType: String = "release") = StoreManager.getOrCreate(app).appletStore.save(
        FinApplet(AppletLaunchExample.APP_ID, appType, sequence = sequence, md5 = "5f1d7a0c9e3b", apiServer = backend.url,
            frameworkInfo = FrameworkInfo("3.1.0", "d47aa310", "04c8e2b9f611")))

    private fun launch(): ActivityController<FinAppHomeActivity> {
        bindFinAppService()
        AppletLaunchExample.launch(app, info())
        // Idling lets the launcher post the intent that starts the home activity.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity consumes that intent, so later checks see only intents started after
        // it.
        return Robolectric.buildActivity(FinAppHomeActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            .also { it.get().awaitApplet() }
    }

    private fun launchSteps(host: AppHost) = host.appContext.getPerformanceManager().getPerformanceList()
        .filter { it.entryType == Tracer.ENTRY_TYPE }.map { it.name }

    /** Runs the forced check on the launched applet: true where it found a new version. */
    private fun check(host: AppHost): Boolean {
        var newVersion = false
        // The forced update must be set before the handler runs, or no store check is made.
        host.finAppInfo.isForceUpdate = true
        HotLaunchHandler(host) { newVersion = true }.onLaunch()
        // peekNextStartedActivity leaves the intent in place, so the caller can still take the
        // error screen's intent.
        awaitUntil { newVersion || "launch_applet_done" in launchSteps(host) || shadowOf(app).peekNextStartedActivity() != null }
        return newVersion
    }

    @Test
    fun theAppletOpenedAgainIsHotLaunchedOnTheNamedPage() {
        // Sequence 12 equals the store's latest, so the forced check finds nothing newer and the
        // applet is hot-launched.
        keep(sequence = 12)
        val controller = launch()
        // Opens the applet a second time with a page and a forced update while it is still
        // running.
        AppletLaunchExample.launch(app, info("pages/detail/detail.html"), isForceUpdate = true)
        shadowOf(Looper.getMainLooper()).idle()
        val again = shadowOf(app).nextStartedActivity
        // SINGLE_TOP makes the running activity receive the intent through newIntent instead of
        // being started again.
        assertNotEquals(0, again.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP)
        controller.newIntent(again)

        val host = controller.get().getAppHost()
        awaitUntil { "launch_applet_done" in launchSteps(host) }
        // The exact step order shows one launch start and one finish after the hot launch.
        assertEquals(listOf("start", "launch_applet_start", "launch_applet_done"), launchSteps(host))
        // The page stack becomes the single named page.
        assertEquals(listOf("pages/detail/detail.html"), host.getPageManager()!!.pages.map { it.pageCore.path })
        assertTrue(host.capsuleView.isVisible)
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun aNewerVersionInTheStoreIsNotHotLaunched() {
        // Sequence 11 is below the store's 12, so the check reports a newer version and the launch
        // does not finish.
        keep(sequence = 11)
        val host = launch().get().getAppHost()

        assertTrue(check(host))
        assertFalse("launch_applet_done" in launchSteps(host))
    }

    @Test
    fun aStoreErrorIsShownAndNothingLaunches() {
        // The store holds no trial version of this applet, so its check answers with a 404.
        keep(sequence = 12, appType = "trial")
        val host = launch().get().getAppHost()
        // The running info must carry the trial type for the check to query it.
        host.finAppInfo.setAppType("trial")

        assertFalse(check(host))
        // The error reaches the user as FinAppletTypeInfoActivity, with the Error serialized in
        // its extras.
        val shown = shadowOf(app).nextStartedActivity
        assertEquals(FinAppletTypeInfoActivity::class.java.name, shown.component?.className)
        val error = shown.getSerializableExtra("error") as Error
        assertEquals(404 to "No such applet: ${AppletLaunchExample.APP_ID}", error.code to error.message)
        assertFalse("launch_applet_done" in launchSteps(host))
    }
}
