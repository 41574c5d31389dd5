package com.syvonix.lib.applet.page

import android.content.Context
import android.widget.FrameLayout

/** A page of an applet: the view that holds its [PageCore]. */
abstract class BasePage(context: Context) : FrameLayout(context) {
    var pageCore: PageCore? = null
}
