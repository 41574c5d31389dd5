package com.syvonix.lib.applet.page.view

import android.content.Context
import android.widget.LinearLayout
import com.syvonix.lib.applet.config.AppConfig

/** The tab bar of an applet whose app config names tab pages: a row of its tabs. */
class TabBar(context: Context, val appConfig: AppConfig) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
    }
}
