/*
 * A white pull-to-refresh header that centres a spinning ChrysanthemumView with a tip label to its
 * right and changes the label as FinRefreshLayout reports each stage. onPrepare and onReset show
 * the pulling tip, and onScroll switches between the pulling and will-refresh tips as the pull
 * percent crosses 1. onRefresh starts the spinner and shows the loading text, and onComplete stops
 * the spinner. The header, close-delay and drag sizes it reports come from its own laid-out
 * height, so they read 0 before layout.
 */
package com.syvonix.lib.applet.page.view.refreshlayout

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.modules.ext.dp2px
import com.syvonix.lib.applet.modules.ext.sp2px
import com.syvonix.lib.applet.modules.log.FLog
import androidx.core.content.ContextCompat as ContextColors

class DefaultRefreshHeader : FrameLayout, RefreshHeader {

    /**
     * Builds the whole view tree in code: a centred wrap-content FrameLayout holding a
     * RelativeLayout whose 32 dp top and 40 dp bottom margins make up most of the header's height.
     */
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        setBackgroundColor(ContextColors.getColor(context, android.R.color.white))

        FrameLayout(context).let {
            addView(it, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            (it.layoutParams as LayoutParams).gravity = Gravity.CENTER
            RelativeLayout(context).apply {
                it.addView(this, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = this@DefaultRefreshHeader.dp2px(32)
                    bottomMargin = this@DefaultRefreshHeader.dp2px(40)
                })
                // The spinner gets a fixed id so the label can be placed relative to it; both
                // lateinit fields are assigned here and nowhere else.
                chrysanthemumView = ChrysanthemumView(context).also { cv ->
                    cv.id = R.id.refresh_header_chrysanthemum_view
                    addView(cv, RelativeLayout.LayoutParams(this@DefaultRefreshHeader.dp2px(20), this@DefaultRefreshHeader.dp2px(20)).apply {
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    })
                }
                tipText = TextView(context).also { textView ->
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@DefaultRefreshHeader.sp2px(36).toFloat())
                    textView.setText(R.string.fin_applet_pull_down_pulling_tip)
                    textView.setTextColor(ContextColors.getColor(context, R.color.color_888888))
                    addView(textView, RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        addRule(RelativeLayout.CENTER_VERTICAL)
                        // END_OF needs the spinner's id, which is set above before the label is
                        // added.
                        addRule(RelativeLayout.END_OF, chrysanthemumView.id)
                        leftMargin = this@DefaultRefreshHeader.dp2px(7)
                    })
                }
            }
        }
    }

    lateinit var chrysanthemumView: ChrysanthemumView
        private set

    /**
     * Gives callers direct access to the label, for example to restyle it.
     */
    fun getTextView(): TextView {
        return tipText
    }

    private lateinit var tipText: TextView

    override fun onRefresh(refreshLayout: FinRefreshLayout) {
        FLog.d("DefaultHeader", "onRefresh")
        chrysanthemumView.start()
        // The label stays on the loading text until onReset or onPrepare sets it back.
        tipText.setText(R.string.fin_applet_loading)
    }

    override fun onReset(refreshLayout: FinRefreshLayout) {
        FLog.d("DefaultHeader", "onReset")
        tipText.setText(R.string.fin_applet_pull_down_pulling_tip)
    }

    override fun onPrepare(refreshLayout: FinRefreshLayout) {
        FLog.d("DefaultHeader", "onPrepare")
        tipText.setText(R.string.fin_applet_pull_down_pulling_tip)
    }

    override fun onComplete(refreshLayout: FinRefreshLayout, success: Boolean) {
        FLog.d("DefaultHeader", "onComplete")
        // Only the spinner is stopped; the label is not changed here.
        chrysanthemumView.stop()
    }

    /**
     * Records which tip is currently shown, so the text is changed only when the percent crosses 1
     * and not on every scroll event.
     */
    private var pullReady = false

    override fun onScroll(refreshLayout: FinRefreshLayout, offset: Int, percent: Float, refreshing: Boolean) {
        FLog.d("DefaultHeader", "onScroll " + offset  + " " + percent + " " +  refreshing + " " + pullReady)
        // While a refresh runs, scroll events leave the loading text in place.
        if (!refreshing) {
            // Example: a pull going 0.8 → 1.05 sets the will-refresh tip once, and dropping back
            // to 0.9 restores the pulling tip once.
            if (percent >= 1 && !pullReady) {
                pullReady = true
                tipText.setText(R.string.fin_applet_pull_down_will_refresh_tip)
            } else if (percent < 1 && pullReady) {
                pullReady = false
                tipText.setText(R.string.fin_applet_pull_down_pulling_tip)
            }
        }
    }

    override fun getHeaderHeight(): Int {
        return height
    }
    /**
     * Zero close delay and zero pull duration mean no extra wait from this header.
     */
    override fun getCloseDelay(): Long = 0

    override fun getMaxDragHeight(): Int {
        // Drag is capped at four times the current header height.
        return height * 4
    }

    override fun getPullDuration(): Long = 0
}
