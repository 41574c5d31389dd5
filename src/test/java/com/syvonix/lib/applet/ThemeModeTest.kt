package com.syvonix.lib.applet

import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatDelegate
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.main.FinAppEnv
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The SDK's screens take the night mode (light, dark) and the orientation that the host app's config sets. */
@RunWith(RobolectricTestRunner::class)
class ThemeModeTest {

    private fun setup(themeStyle: Int, orientation: Int = -3) = FinAppEnv.setup(FinAppConfig().apply {
        uiConfig = FinAppConfig.UIConfig().apply {
            this.themeStyle = themeStyle
            commonUISupportOrientation = orientation
        }
    }, false)

    private fun viewer() = Robolectric.buildActivity(MediaViewerActivity::class.java).setup().get()

    @After
    fun reset() = FinAppEnv.setup(FinAppConfig(), false)

    @Test
    fun sdkScreensTakeTheConfiguredNightModeAndOrientation() {
        setup(1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        viewer().apply {
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, delegate.localNightMode)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, requestedOrientation)
        }
        setup(0)
        viewer().apply {
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, delegate.localNightMode)
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, requestedOrientation)
        }
    }
}
