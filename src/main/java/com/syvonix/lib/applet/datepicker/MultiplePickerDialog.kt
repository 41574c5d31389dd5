/*
 * Shows a dialog of side-by-side wheel columns, one for each inner list of levelModelList, and
 * reports choices through three optional callbacks. setupViews builds one WheelView per column in
 * list order and keeps it in wheelViews, so a column index means the same thing in the selection
 * callback, in updateColumn and in the confirm array. Each wheel change goes through
 * SelectionListener to onSelectedChange, and the caller can push new data back with updateColumn,
 * which detaches the listener while it swaps the data. Confirm sends a JSONArray of positions and
 * dismisses the dialog, while any cancel fires onCancel.
 */
package com.syvonix.lib.applet.datepicker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.lib.applet.R as AppletResources
import com.syvonix.lib.applet.api.ui.picker.formatter.WheelTextFormatter
import com.syvonix.lib.applet.picker.linkage.model.LinkageItem
import com.syvonix.lib.applet.externallib.wheel.WheelView
import com.syvonix.lib.applet.externallib.wheel.adapter.WheelAdapter
import com.syvonix.lib.applet.externallib.wheel.listener.OnItemSelectedListener
import com.syvonix.lib.applet.widget.OrientationListenLayout
import org.json.JSONArray

class MultiplePickerDialog(
    context: Context,
    private val levelModelList: List<List<LinkageItem>>,
    private var selectedPosition: List<Int>,
    private val title: String?,
    private val onSelectedChange: ((column: Int, position: Int) -> Unit)?,
    private val onCancel: (() -> Unit)?,
    private val onConfirm: ((JSONArray) -> Unit)?
) : OrientationDialog(context) {

    /**
     * Filled only by setupViews, in levelModelList order, and empty until then, so updateColumn
     * works only after setupViews has run.
     */
    private val wheelViews = ArrayList<WheelView>()

    override fun getLayoutId(): Int {
        return AppletResources.layout.fin_applet_multiple_picker_dialog
    }

    override fun setupViews() {
        // This is bound to the dialog's cancel. The Cancel button's cancel() reaches onCancel, but
        // Confirm's dismiss() does not.
        setOnCancelListener { onCancel?.invoke() }
        findViewById<OrientationListenLayout>(AppletResources.id.root).setOnOrientationChangedListener(this)

        levelModelList.forEachIndexed { index, models ->
            WheelView(context).let {
                it.setAutoFitTextSize(true)
                // Zero width with weight 1 splits the row equally, so three columns each take a
                // third of llWv.
                it.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    weight = 1f
                }
                findViewById<LinearLayout>(AppletResources.id.llWv).addView(it)
                wheelViews.add(it)
                it.setTextFormatter(WheelTextFormatter())
                it.setTextSize(18f)
                it.setCurved(true)
                it.setSelectedTextColorRes(AppletResources.color.fin_color_text_picker_auto)
                it.setNormalTextColor(context.resources.getColor(AppletResources.color.fin_color_unselected_text_picker_auto))
                it.setVisibleItems(7)
                it.setShowDivider(true)
                it.setDividerColorRes(AppletResources.color.fin_color_divider_picker_auto)
                it.setDividerHeight(0.5f)
                it.setLineSpacing(17f)
                it.setData(models)
                // selectedPosition needs an entry for every column, or this throws
                // IndexOutOfBoundsException.
                it.setSelectedItemPosition(selectedPosition[index])
                // Each wheel gets its own listener that carries its column index, and that index
                // is what onSelectedChange receives.
                it.setOnItemSelectedListener(SelectionListener(index, this))
            }
        }
        if (title.isNullOrEmpty()) {
            findViewById<LinearLayout>(AppletResources.id.llTitle).visibility = View.GONE
        } else {
            findViewById<TextView>(AppletResources.id.tvTitle).text = title
            findViewById<LinearLayout>(AppletResources.id.llTitle).visibility = View.VISIBLE
        }
        findViewById<Button>(AppletResources.id.btnCancel).setOnClickListener {
            cancel()
        }
        findViewById<Button>(AppletResources.id.btnConfirm).setOnClickListener {
            // Only the columns that are currently visible are reported
            onConfirm?.invoke(JSONArray().also { array ->
                wheelViews.forEach {
                    // For example, if columns 0 and 2 are visible at positions 4 and 1 and column
                    // 1 is gone, the result is [4, 1]. Once a middle column is hidden, an array
                    // index no longer equals the column index.
                    if (it.visibility == View.VISIBLE) {
                        array.put(it.getSelectedPosition())
                    }
                }
            })
            dismiss()
        }
    }

    /**
     * Replaces the data of one column without notifying the selection listener.
     */
    fun updateColumn(column: Int, selectedPosition: Int, data: List<LinkageItem>) {
        // column must lie in 0 until wheelViews.size, or this throws.
        val wheelView = wheelViews[column]
        val listener = wheelView.getOnItemSelectedListener()
        wheelView.setOnItemSelectedListener(null)
        wheelView.setData(data)
        wheelView.setSelectedItemPosition(selectedPosition)
        // Puts back whatever listener was set before, null included, so later scrolling reports
        // again.
        wheelView.setOnItemSelectedListener(listener)
    }

    /**
     * Holds a column index and the dialog so that a wheel change reaches onSelectedChange as
     * (column, position). The wheel and adapter arguments go unused.
     */
    private class SelectionListener(private val column: Int, private val dialog: MultiplePickerDialog) :
        OnItemSelectedListener {
        override fun onItemSelected(wheelView: WheelView, adapter: WheelAdapter<*>, position: Int) {
            dialog.onSelectedChange?.invoke(column, position)
        }
    }
}
