/*
 * Shows a one-column wheel picker over levelModelList, with an optional title, and reports the
 * chosen index. setupViews styles the single wheel found by the id wv. It wires Cancel to
 * cancel(), which fires onCancel, and wires Confirm to pass the wheel's current position to
 * onConfirm before dismissing.
 */
package com.syvonix.lib.applet.datepicker

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.lib.applet.R as AppletResources
import com.syvonix.lib.applet.api.ui.picker.formatter.WheelTextFormatter
import com.syvonix.lib.applet.picker.linkage.model.LinkageItem
import com.syvonix.lib.applet.externallib.wheel.WheelView
import com.syvonix.lib.applet.widget.OrientationListenLayout

class NormalPickerDialog(
    context: Context,
    private val levelModelList: List<LinkageItem>,
    private val selectedPosition: Int,
    private val title: String?,
    private val onCancel: (() -> Unit)?,
    private val onConfirm: ((Int) -> Unit)?
) : OrientationDialog(context) {

    /**
     * The layout must hold every id that setupViews looks up: root, wv, llTitle, tvTitle,
     * btnCancel and btnConfirm.
     */
    override fun getLayoutId(): Int {
        return AppletResources.layout.fin_applet_normal_picker_dialog
    }

    override fun setupViews() {
        // Confirm's dismiss() does not run this listener, so onCancel fires only when the dialog
        // is cancelled.
        setOnCancelListener {onCancel?.invoke()}
        findViewById<OrientationListenLayout>(AppletResources.id.root).setOnOrientationChangedListener(this)

        findViewById<WheelView>(AppletResources.id.wv).setAutoFitTextSize(true)
        findViewById<WheelView>(AppletResources.id.wv).setTextFormatter(WheelTextFormatter())
        findViewById<WheelView>(AppletResources.id.wv).setData(levelModelList)
        findViewById<WheelView>(AppletResources.id.wv).setTextSize(18f)
        findViewById<WheelView>(AppletResources.id.wv).setCurved(true)
        findViewById<WheelView>(AppletResources.id.wv).setSelectedTextColorRes(AppletResources.color.fin_color_text_picker_auto)
        findViewById<WheelView>(AppletResources.id.wv).setNormalTextColorRes(AppletResources.color.fin_color_unselected_text_picker_auto)
        findViewById<WheelView>(AppletResources.id.wv).setVisibleItems(7)
        findViewById<WheelView>(AppletResources.id.wv).setShowDivider(true)
        findViewById<WheelView>(AppletResources.id.wv).setDividerColorRes(AppletResources.color.fin_color_divider_picker_auto)
        findViewById<WheelView>(AppletResources.id.wv).setDividerHeight(0.5f)
        findViewById<WheelView>(AppletResources.id.wv).setLineSpacing(17f)
        // Both null and an empty title hide the whole title row rather than showing a blank
        // heading.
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
            // The position is read when Confirm is tapped, so it is the wheel's current index into
            // levelModelList, not necessarily the initial selectedPosition.
            onConfirm?.invoke(findViewById<WheelView>(AppletResources.id.wv).getSelectedPosition())
            dismiss()
        }
        // This is applied last, after setData, so the index is taken against the loaded
        // levelModelList and must fall inside it.
        findViewById<WheelView>(AppletResources.id.wv).setSelectedItemPosition(selectedPosition)
    }
}
