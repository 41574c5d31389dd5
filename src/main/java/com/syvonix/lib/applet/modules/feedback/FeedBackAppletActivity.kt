/*
 * Shows the feedback entry screen with three choices. Each choice opens either the type-list
 * screen or the submit screen, passing along the applet id from the launching intent and a
 * question-type key. onCreate sets the layout before initView because initView reads the synthetic
 * view references. Window insets pad the root at the sides, the navigation bar at the top and the
 * scroll view at the bottom.
 */
package com.syvonix.lib.applet.modules.feedback

import android.os.Bundle

import androidx.core.view.ViewCompat

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.main.appId
import com.syvonix.lib.applet.main.startFeedBackSubmitActivity
import com.syvonix.lib.applet.main.startFeedBackTypeListActivity
import com.syvonix.lib.applet.modules.ext.nullToEmpty
import kotlinx.android.synthetic.main.fin_applet_activity_feedback_applet.*

class FeedBackAppletActivity : BaseFeedBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fin_applet_activity_feedback_applet)
        initView()
    }

    private fun initView() {
        ViewCompat.setOnApplyWindowInsetsListener(navigationBar) { v, insets ->
            root.setPadding(insets.systemWindowInsetLeft, root.paddingTop, insets.systemWindowInsetRight, root.paddingBottom)
            v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
            scrollView.setPadding(scrollView.paddingLeft, scrollView.paddingTop, scrollView.paddingRight, insets.systemWindowInsetBottom)
            // The insets are returned unchanged rather than consumed.
            insets
        }
        navigationBar.setTitle(getString(R.string.fin_applet_more_menu_feedback_and_complaint))
        // The id comes from the intent through nullToEmpty, and the same value is shared by all
        // three handlers.
        val appId = intent.appId.nullToEmpty()
        // Each item is disabled for 500 ms after a click to prevent repeated taps
        val functionError = ll_function_error
        functionError.setOnClickListener {
            functionError.isClickable = false
            // "dysfunction" and "complaint" both go to the type list so a sub-category can be
            // picked first.
            startFeedBackTypeListActivity(appId, "dysfunction")
            functionError.postDelayed({ functionError.isClickable = true }, 500L)
        }
        val suggestion = ll_suggestion
        suggestion.setOnClickListener {
            suggestion.isClickable = false
            // "proSuggestion" skips the type list and opens the submit screen directly.
            startFeedBackSubmitActivity(appId, "proSuggestion")
            suggestion.postDelayed({ suggestion.isClickable = true }, 500L)
        }
        val report = ll_report
        report.setOnClickListener {
            report.isClickable = false
            startFeedBackTypeListActivity(appId, "complaint")
            report.postDelayed({ report.isClickable = true }, 500L)
        }
    }
}
