/*
 * A bar holding a title centred across its width and a small spinner at its start edge. The
 * spinner stays hidden until setLoading(true), and setColor colours the title and the bar's
 * background.
 */
package com.syvonix.lib.applet.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/** The title bar at the top of the SDK's screens and of an applet's pages (its colours and loading are the page's). */
class NavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * The title text is 17sp.
     */
    private val titleView = TextView(context).apply { textSize = 17f }

    private val loadingView = ProgressBar(context, null, android.R.attr.progressBarStyleSmall).apply { visibility = GONE }

    init {
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Both children share the FrameLayout, so a long title can overlap the spinner.
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.START))
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    /**
     * frontColor colours only the title text, and the spinner keeps its own colour.
     */
    fun setColor(frontColor: Int, backgroundColor: Int) {
        titleView.setTextColor(frontColor)
        setBackgroundColor(backgroundColor)
    }

    fun setLoading(loading: Boolean) {
        loadingView.visibility = if (loading) VISIBLE else GONE
    }
}
