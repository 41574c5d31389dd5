package com.syvonix.lib.applet

import android.content.Intent
import android.os.Looper
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.main.FinAppHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The intent with which the SDK's service opens the example applet (or [info]) on its home activity, the host app set up with [config]. */
internal fun exampleHomeIntent(config: FinAppConfig = FinAppConfig(), info: FinAppInfo = AppletLaunchExample.info): Intent {
    val app = RuntimeEnvironment.getApplication()
    bindFinAppService()
    AppletLaunchExample.launch(app, info, config = config)
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(app).nextStartedActivity
}

/** Turning the applet's home reaches its orientation observer: on a squarer tablet the pages keep a 16:9 shape. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1000dp-h800dp-land-mdpi")
class OrientationTest {

    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun turningTheHomePadsItsPagesAlongTheLongSide() {
        val controller = Robolectric.buildActivity(FinAppHomeActivity::class.java, exampleHomeIntent()).setup().also { it.get().awaitApplet() }
        layout()
        val pages = controller.get().getAppHost().getContainer()
        // 800 - 1000 * 9 / 16 = 237.5 px left over, split top and bottom
        assertEquals(listOf(0, 118, 118), listOf(pages.paddingLeft, pages.paddingTop, pages.paddingBottom))

        RuntimeEnvironment.setQualifiers("sw800dp-w800dp-h1000dp-port-mdpi")
        controller.configurationChange()
        layout()
        assertEquals(listOf(118, 118, 0), listOf(pages.paddingLeft, pages.paddingRight, pages.paddingTop))
    }
}
