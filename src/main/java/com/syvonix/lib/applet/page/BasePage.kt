package com.syvonix.lib.applet.page

import android.content.Context
import android.widget.FrameLayout

/** A page of an applet: the view that holds its [PageCore]. */
abstract class BasePage(context: Context) : FrameLayout(context) {
    lateinit var pageCore: PageCore

    /** Whether the page is the one shown on top of its stack. */
    abstract fun isActive(): Boolean

    /** Scrolls the page to [scrollTop] pixels (or to the element [scrollId]) over [duration] ms. */
    abstract fun scrollTo(scrollTop: Int, duration: Int, scrollId: String)
}
