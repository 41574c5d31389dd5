/*
 * Checks that the SDK's screens set their night mode and requested orientation from the
 * FinAppConfig given to FinAppEnv.setup. config builds a UIConfig holding themeStyle and
 * commonUISupportOrientation, setup installs it, and viewer starts a MediaViewerActivity through
 * Robolectric, naming an applet by EXTRA_APP_ID when one is given. The config set by setup
 * outlives each activity, so reset sets a default config back after every test.
 */
package com.syvonix.lib.applet

import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatDelegate
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The SDK's screens take the night mode (light, dark, or the host app's as the applet's home got it) and the
 * orientation that the host app's config sets.
 */
@RunWith(RobolectricTestRunner::class)
class ThemeModeTest {

    /**
     * With the default orientation the viewer's requested orientation stays unspecified, as the
     * second half of the first test asserts.
     */
    private fun config(themeStyle: Int, orientation: Int = -3) = FinAppConfig().apply {
        uiConfig = FinAppConfig.UIConfig().apply {
            this.themeStyle = themeStyle
            commonUISupportOrientation = orientation
        }
    }

    private fun setup(themeStyle: Int, orientation: Int = -3) = FinAppEnv.setup(config(themeStyle, orientation), false)

    private fun viewer(appId: String? = null) = Robolectric.buildActivity(MediaViewerActivity::class.java,
        android.content.Intent(RuntimeEnvironment.getApplication(), MediaViewerActivity::class.java).putExtra("EXTRA_APP_ID", appId)).setup().get()

    /**
     * Without this reset the next test would start with this test's theme and orientation.
     */
    @After
    fun reset() = FinAppEnv.setup(FinAppConfig(), false)

    @Test
    fun sdkScreensTakeTheConfiguredNightModeAndOrientation() {
        // themeStyle 1 gives night mode yes, and the configured landscape is requested as is.
        setup(1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        viewer().apply {
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, delegate.localNightMode)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, requestedOrientation)
        }
        // themeStyle 0 gives night mode no.
        setup(0)
        viewer().apply {
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, delegate.localNightMode)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, requestedOrientation)
        }
    }

    @Test
    fun followingTheHostAppsNightModeAsTheHomeGotIt() {
        // themeStyle 2 follows the host app's night mode, which the home activity gets from the
        // hostAppNightMode extra; the viewer opened afterwards for the same applet id gets the
        // same mode, though its own intent carries no such extra.
        val home = Robolectric.buildActivity(FinAppHomeActivity::class.java,
            exampleHomeIntent(config(2)).putExtra("hostAppNightMode", AppCompatDelegate.MODE_NIGHT_YES)).setup().get().awaitApplet()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, home.delegate.localNightMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, viewer(AppletLaunchExample.APP_ID).delegate.localNightMode)
    }
}
