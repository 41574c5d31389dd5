/*
 * Shows a static hint screen whose only setup is its title and inset padding. The root takes the
 * side insets and the navigation bar takes the top inset. Unlike the entry and success screens, it
 * reads nothing from the intent and registers no click handlers.
 */
package com.syvonix.lib.applet.modules.feedback

import android.os.Bundle

import androidx.core.view.ViewCompat

import com.syvonix.lib.applet.R
import kotlinx.android.synthetic.main.fin_applet_activity_feedback_combine_hint.*

class FeedBackCombineHintActivity : BaseFeedBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fin_applet_activity_feedback_combine_hint)
        initView()
    }

    private fun initView() {
        ViewCompat.setOnApplyWindowInsetsListener(navigationBar) { v, insets ->
            root.setPadding(insets.systemWindowInsetLeft, root.paddingTop, insets.systemWindowInsetRight, root.paddingBottom)
            v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
            insets
        }
        navigationBar.setTitle(getString(R.string.fin_applet_fdbk_report_combine_hint_title))
    }
}
