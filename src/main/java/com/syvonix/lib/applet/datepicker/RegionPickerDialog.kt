/*
 * Shows a linked picker of up to three region columns, built from levelModelList and a
 * ThreeLevelLinkageProvider handed to the layout's LinkagePickerView lpv. setupViews only styles
 * that view, chooses how many columns are visible from the level string, and wires the buttons.
 * Confirm always passes three positions, one per wheel, and then dismisses, while cancel() fires
 * onCancel. The starting Triple is applied last, after the data and styling are in place.
 */
package com.syvonix.lib.applet.datepicker

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.lib.applet.R as AppletResources
import com.syvonix.lib.applet.api.ui.picker.formatter.LinkageTextFormatter2
import com.syvonix.lib.applet.picker.linkage.model.RegionModel
import com.syvonix.lib.applet.picker.linkage.provider.ThreeLevelLinkageProvider
import com.syvonix.lib.applet.externallib.picker.LinkagePickerView
import com.syvonix.lib.applet.widget.OrientationListenLayout
import kotlin.Triple

class RegionPickerDialog(
    context: Context,
    private val level: String,
    private val levelModelList: List<RegionModel>,
    private val selectedItemPosition: Triple<Int, Int, Int>,
    private val title: String?,
    private val onCancel: (() -> Unit)?,
    private val onConfirm: ((Int, Int, Int) -> Unit)?
) : OrientationDialog(context) {

    /**
     * The layout must supply root, lpv, llTitle, tvTitle, btnCancel and btnConfirm for setupViews.
     */
    override fun getLayoutId(): Int {
        return AppletResources.layout.fin_applet_region_picker_dialog
    }

    override fun setupViews() {
        // Confirm's dismiss() does not run this listener; only cancel() does. So the two buttons
        // never both fire callbacks.
        setOnCancelListener {onCancel?.invoke()}
        findViewById<OrientationListenLayout>(AppletResources.id.root).setOnOrientationChangedListener(this)

        findViewById<LinkagePickerView>(AppletResources.id.lpv).setAutoFitTextSize(true)
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setTextFormatter(LinkageTextFormatter2())
        // The data goes in before visibility and selection are set, so the later
        // setSelectedPositions call indexes into this list.
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setData(levelModelList, ThreeLevelLinkageProvider())
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setVisibleItems(7)
        // The level decides how many of the three columns are shown
        if (level == "province") {
            findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage1WheelView().visibility = View.VISIBLE
            findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage2WheelView().visibility = View.GONE
            findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage3WheelView().visibility = View.GONE
        } else if (level == "city") {
            findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage1WheelView().visibility = View.VISIBLE
            findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage2WheelView().visibility = View.VISIBLE
            findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage3WheelView().visibility = View.GONE
        } else {
            findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage1WheelView().visibility = View.VISIBLE
            findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage2WheelView().visibility = View.VISIBLE
            findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage3WheelView().visibility = View.VISIBLE
        }
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setTextSize(18f)
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setCurved(true)
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setSelectedTextColorRes(AppletResources.color.fin_color_text_picker_auto)
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setNormalTextColorRes(AppletResources.color.fin_color_unselected_text_picker_auto)
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setShowDivider(true)
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setDividerColorRes(AppletResources.color.fin_color_divider_picker_auto)
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setDividerHeight(0.5f)
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setLineSpacing(17f)
        // A null or empty title hides the title row.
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
            // All three wheels are read whatever their visibility. With level "province", the
            // second and third numbers come from hidden wheels the user never saw.
            onConfirm?.invoke(
                findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage1WheelView().getSelectedPosition(),
                findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage2WheelView().getSelectedPosition(),
                findViewById<LinkagePickerView>(AppletResources.id.lpv).getLinkage3WheelView().getSelectedPosition()
            )
            dismiss()
        }
        // first, second and third map to columns 1, 2 and 3. For example, Triple(2, 0, 5) asks
        // column 1 for index 2, column 2 for index 0 and column 3 for index 5.
        findViewById<LinkagePickerView>(AppletResources.id.lpv).setSelectedPositions(
            selectedItemPosition.first,
            selectedItemPosition.second,
            selectedItemPosition.third
        )
    }
}
