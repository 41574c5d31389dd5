/*
 * Shows the list of feedback question types for one app and opens the submit screen for the tapped
 * type. On create it sets the layout and calls initView. initView fits the bar, root and list to
 * the system window insets, then picks a title and a list from the QUESTION_TYPE extra. It also
 * registers a QuestionTypeAdapter whose click passes the app id, the extra and the tapped type's
 * name to startFeedBackSubmitActivity.
 */
package com.syvonix.lib.applet.modules.feedback

import android.os.Bundle
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.common.adapter.MultiTypeListAdapter
import com.syvonix.lib.applet.main.appId
import com.syvonix.lib.applet.main.startFeedBackSubmitActivity
import com.syvonix.lib.applet.modules.ext.nullToEmpty
import kotlinx.android.synthetic.main.fin_applet_activity_feedback_type_list.*

internal class FeedBackTypeListActivity : BaseFeedBackActivity() {

    companion object {

        /**
         * Shown only when the extra is "dysfunction".
         */
        private val primaryTypes = listOf(
            FeedBackQuestionType.CANT_OPEN_APP,
            FeedBackQuestionType.APP_FALL_BACK,
            FeedBackQuestionType.APP_STUCK,
            FeedBackQuestionType.WB_SCREE,
            FeedBackQuestionType.CRASH,
            FeedBackQuestionType.SURFACE_MIS,
            FeedBackQuestionType.SURFACE_LOAD_SLOW,
            FeedBackQuestionType.OTHER
        )

        /**
         * Shown for every other extra, including a missing one and "proSuggestion".
         */
        private val secondaryTypes = listOf(
            FeedBackQuestionType.PORNOGRAPHIC,
            FeedBackQuestionType.ERR_GUIDE,
            FeedBackQuestionType.HARASS,
            FeedBackQuestionType.FAKE,
            FeedBackQuestionType.SMEAR_CAMPAIGN,
            FeedBackQuestionType.INCONSISTEN_SVR,
            FeedBackQuestionType.ILLEGAL_CRIME,
            FeedBackQuestionType.TORT,
            FeedBackQuestionType.DISINFORMATION,
            FeedBackQuestionType.COLL_PRI_INFO,
            FeedBackQuestionType.REPORT_OTHER
        )
    }

    // One adapter instance per activity; initView registers the binder and sets the items on it
    // once.
    private val typeAdapter = MultiTypeListAdapter()

    private fun initView() {
        navigationBar.let { navView ->
            ViewCompat.setOnApplyWindowInsetsListener(navView, object : OnApplyWindowInsetsListener {
                override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
                    // The side insets pad root's sides, the top inset pads the bar's top and the
                    // bottom inset the list's bottom; every other padding keeps its current
                    // value. The insets are returned as received.
                    root.setPadding(insets.systemWindowInsetLeft, root.paddingTop, insets.systemWindowInsetRight, root.paddingBottom)
                    view.setPadding(view.paddingLeft, insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)
                    rv_question_types.let { rv ->
                        rv.setPadding(rv.paddingLeft, rv.paddingTop, rv.paddingRight, insets.systemWindowInsetBottom)
                    }
                    return insets
                }
            })
        }
        // A missing extra becomes an empty string, which selects the complaint title and the
        // secondary list.
        val questionType = intent.getStringExtra("QUESTION_TYPE") ?: ""
        val appId = intent.appId.nullToEmpty()
        // Example: "proSuggestion" gets its own title yet still lists secondaryTypes, because the
        // list choice below tests only for "dysfunction".
        when (questionType) {
            "dysfunction" -> navigationBar.setTitle(getString(R.string.fin_applet_fdbk_abnormal_function))
            "proSuggestion" -> navigationBar.setTitle(getString(R.string.fin_applet_fdbk_product_suggestions))
            else -> navigationBar.setTitle(getString(R.string.fin_applet_fdbk_complaint_and_report))
        }
        rv_question_types.let { rv ->
            rv.layoutManager = LinearLayoutManager(this)
            // The click sends the raw extra, not the chosen list, so the submit screen receives
            // questionType and the enum name, e.g. "dysfunction" and "CRASH".
            typeAdapter.register(FeedBackQuestionType::class.java, QuestionTypeAdapter(this, {
                startFeedBackSubmitActivity(appId, questionType, it.name)
            }))
            val list = if (questionType == "dysfunction") primaryTypes else secondaryTypes
            typeAdapter.setItems(list)
            rv.adapter = typeAdapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, which reaches navigationBar and
        // rv_question_types through the synthetic view accessors.
        setContentView(R.layout.fin_applet_activity_feedback_type_list)
        initView()
    }
}
