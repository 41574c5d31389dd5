/*
 * Exercises NavigateModuleHandler between hosts in one process: navigating back from an opened
 * applet to its opener, and closing an applet. The work passes through the main looper, so each
 * step is followed by idling it. Before idling, no answer has arrived, which the first test
 * checks.
 */
package com.syvonix.lib.applet

import android.os.Looper
import com.syvonix.lib.applet.api.handlers.NavigateModuleHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A host's calls to the host app's process wait for its service, then reach the running applet they name. */
@RunWith(RobolectricTestRunner::class)
class HostServiceTest {

    @Before
    fun bind() = bindFinAppService()

    /**
     * Sends extraData with a coupon back to the applet named by the host's fromAppId.
     */
    private fun navigateBack(host: TestHost, answers: Answers) = NavigateModuleHandler(host)
        .navigateBackMiniProgram(JSONObject().put("extraData", JSONObject().put("coupon", "SAVE5")), answers)

    @Test
    fun navigatingBackWaitsForTheServiceThenHandsTheResultToTheOpener() {
        val opener = TestHost("opener").apply { start() }
        // Lets the opener's start finish on the main looper before another host calls it.
        shadowOf(Looper.getMainLooper()).idle()
        val opened = TestHost("opened").apply { finAppInfo.fromAppId = "opener" }
        val answers = Answers()

        navigateBack(opened, answers)
        // No answer arrives until the main looper runs.
        assertTrue(answers.ok.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, answers.ok.size)
        // The opener receives the extraData under the opened applet's id.
        assertEquals("SAVE5", opener.sent.single { it.first == "opened" }.second.getString("coupon"))
        assertTrue(opened.activity.isFinishing)
        // Once the opened applet is finishing, a second navigate back fails with this message.
        navigateBack(opened, answers)
        assertEquals("not MiniProgram can navigate back", answers.failed.single()!!.getString("errMsg"))
    }

    @Test
    fun aClosedAppletIsNoLongerReached() {
        val opener = TestHost("closing").apply { start() }
        shadowOf(Looper.getMainLooper()).idle()
        NavigateModuleHandler(opener).closeMiniProgram(Answers())
        // idleFor also runs tasks posted with delays of up to 600 ms, giving the close time to
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        val answers = Answers()
        navigateBack(TestHost("late").apply { finAppInfo.fromAppId = "closing"; start() }, answers)
        shadowOf(Looper.getMainLooper()).idle()

        // The late caller still gets its success answer, but the closed opener receives nothing.
        assertEquals(1, answers.ok.size)
        assertTrue(opener.sent.isEmpty())
    }
}
