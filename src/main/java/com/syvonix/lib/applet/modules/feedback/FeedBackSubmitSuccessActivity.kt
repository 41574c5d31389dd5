/*
 * Shows the confirmation screen after feedback is sent, choosing its title and description from
 * the QUESTION_TYPE extra. The layout is set in onCreate before initView touches its views. Insets
 * pad the root at the sides and the navigation bar at the top.
 */
package com.syvonix.lib.applet.modules.feedback

import android.os.Bundle

import androidx.core.view.ViewCompat

import com.syvonix.lib.applet.R
import kotlinx.android.synthetic.main.fin_applet_activity_feedback_submit_success.*

class FeedBackSubmitSuccessActivity : BaseFeedBackActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fin_applet_activity_feedback_submit_success)
        initView()
    }

    private fun initView() {
        ViewCompat.setOnApplyWindowInsetsListener(navigationBar) { v, insets ->
            root.setPadding(insets.systemWindowInsetLeft, root.paddingTop, insets.systemWindowInsetRight, root.paddingBottom)
            v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
            insets
        }
        navigationBar.setTitle(getString(R.string.fin_applet_more_menu_feedback_and_complaint))
        // A missing extra becomes an empty string, so it falls to the else branch.
        val questionType = intent.getStringExtra("QUESTION_TYPE") ?: ""
        // Only "complaint" gets the complaint wording. "dysfunction", "proSuggestion" or any other
        // value shows the generic submitted text.
        if (questionType == "complaint") {
            tv_submit_success_title.text = getString(R.string.fin_applet_fdbk_report_complaint_successful)
            tv_submit_success_desc.text = getString(R.string.fin_applet_fdbk_report_complaint_successful_detail)
        } else {
            tv_submit_success_title.text = getString(R.string.fin_applet_fdbk_report_has_been_submitted)
            tv_submit_success_desc.text = getString(R.string.fin_applet_fdbk_report_has_been_submitted_detail)
        }
    }
}
