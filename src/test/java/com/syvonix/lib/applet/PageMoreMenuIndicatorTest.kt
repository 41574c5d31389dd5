package com.syvonix.lib.applet

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.syvonix.lib.applet.page.view.moremenu.PageMoreMenuIndicator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The more menu's page indicator: a dot a page, the current page's in the select colour, none for a single page. */
@RunWith(RobolectricTestRunner::class)
class PageMoreMenuIndicatorTest {

    @Test
    fun drawsADotAPageWithTheCurrentOneSelected() {
        val indicator = PageMoreMenuIndicator(RuntimeEnvironment.getApplication())
        indicator.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0)
        indicator.layout(0, 0, indicator.measuredWidth, indicator.measuredHeight)
        val dots = mutableListOf<Pair<Float, Int>>()
        val canvas = object : Canvas() {
            override fun drawOval(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                dots += left to paint.color
            }
        }

        indicator.setPageCount(1)
        indicator.draw(canvas)
        assertEquals(emptyList<Pair<Float, Int>>(), dots)

        indicator.setPageCount(3)
        indicator.setPageIndex(1)
        indicator.draw(canvas)
        // Dots of radius 12 and 30 apart, centred on the 300 wide view.
        assertEquals(listOf(84f to Color.GRAY, 138f to Color.BLUE, 192f to Color.GRAY), dots)
    }
}
