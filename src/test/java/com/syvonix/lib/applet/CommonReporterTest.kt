package com.syvonix.lib.applet

import android.content.Context
import com.syvonix.lib.applet.report.CommonReporter
import com.syvonix.lib.applet.utils.MainThreadHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The common report goes at most once a week: a report within the week schedules none (the send itself is not run here). */
@RunWith(RobolectricTestRunner::class)
class CommonReporterTest {

    @Test
    fun aReportIsScheduledOnlyAWeekAfterTheLast() {
        val app = RuntimeEnvironment.getApplication()
        // The report is posted to the SDK's main handler (a posted task is message 0)
        fun scheduled() = MainThreadHandler.getHandler().hasMessages(0)
        fun lastReportDaysAgo(days: Long) = app.getSharedPreferences("fin_applet_prefs", Context.MODE_PRIVATE).edit()
            .putLong("lastCommonReportTime", System.currentTimeMillis() - days * 86_400_000).commit()

        lastReportDaysAgo(6)
        CommonReporter(app).scheduleReport()
        val withinTheWeek = scheduled()

        lastReportDaysAgo(8)
        CommonReporter(app).scheduleReport()
        assertEquals(listOf(false, true), listOf(withinTheWeek, scheduled()))
    }
}
