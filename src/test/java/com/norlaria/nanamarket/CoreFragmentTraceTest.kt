/*
 * Drives a bare CoreFragment subclass through add, hide, show and remove with commitNow, so each
 * step takes effect at once. After each step it counts the trace lines that ShadowLog captured
 * under the performance tag.
 */
package com.norlaria.nanamarket

import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** A screen built on CoreFragment is traced while it is shown: hiding or leaving it ends the trace. */
@RunWith(RobolectricTestRunner::class)
class CoreFragmentTraceTest {
    class Screen : CoreFragment()

    /**
     * Each ended trace logs one line naming the fragment class and its host activity, so the count
     * equals the number of traces ended.
     */
    private fun tracesEnded() = ShadowLog.getLogsForTag("FirebasePerformance").count { it.msg.startsWith("trace Screen (FragmentActivity)") }

    @Test
    fun aScreenIsTracedWhileShown() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val screen = Screen()
        val fragments = activity.supportFragmentManager
        fragments.beginTransaction().add(android.R.id.content, screen).commitNow()
        assertEquals(0, tracesEnded())
        fragments.beginTransaction().hide(screen).commitNow()
        assertEquals(1, tracesEnded())
        fragments.beginTransaction().show(screen).commitNow()
        // Showing the fragment again starts a new trace, so removing it ends a second one and the
        // count reaches 2.
        fragments.beginTransaction().remove(screen).commitNow()
        assertEquals(2, tracesEnded())
    }
}
