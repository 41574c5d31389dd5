/*
 * Shows a bottom dialog for picking a year, a year and month, or a full date from a linked
 * three-wheel picker built from levelModelList. OrientationDialog's onCreate inflates
 * getLayoutId() and then calls setupViews, which picks the visible wheels from fields, styles the
 * picker, applies the starting selection from selectedItem and attaches the wheel-linking
 * listener. Confirm reads each wheel's selected item name, strips the localized year, month and
 * day suffix strings and passes the three strings to onConfirm. The cancel button and a system
 * cancel both end up in onCancel through the cancel listener.
 */
package com.syvonix.lib.applet.datepicker

import android.app.Activity
import android.view.View
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.externallib.picker.b.b_2
import com.syvonix.lib.applet.externallib.wheel.WheelView
import com.syvonix.lib.applet.page.components.picker.formatter.LinkageTextFormatter
import com.syvonix.lib.applet.page.components.picker.helper.LinkageHelper
import com.syvonix.lib.applet.picker.linkage.model.LinkageItem
import com.syvonix.lib.applet.picker.linkage.provider.TwoLevelLinkageProvider
import kotlinx.android.synthetic.main.fin_applet_datetime_picker_dialog.*

class DateTimePickerDialog(
    private val activity: Activity,
    private val levelModelList: List<LinkageItem>,
    private val selectedItem: Triple<String, String, String>,
    private val fields: String,
    private val title: String?,
    private val onCancel: (() -> Unit)?,
    private val onConfirm: ((String, String, String) -> Unit)?
)
    : OrientationDialog(activity) {

    override fun getLayoutId(): Int = R.layout.fin_applet_datetime_picker_dialog

    override fun setupViews() {
        // Runs for cancel() from btnCancel and for a back or outside cancel; confirm uses
        // dismiss(), which does not fire this listener, so onCancel and onConfirm never both run.
        setOnCancelListener {
            onCancel?.invoke()
        }
        // Lets the root layout report orientation changes back to this dialog, whose
        // onOrientationChanged redraws the status bar.
        root.setOnOrientationChangedListener(this)
        lpv.isResetSelectedPosition = false
        lpv.setAutoFitTextSize(true)
        // "year" shows only the first wheel and "month" shows the first two; any other value,
        // including an unknown one, shows all three. Hidden wheels still exist, which is why
        // LinkageSelectedListener checks visibility before limiting them.
        when (fields) {
            "year" -> {
                lpv.linkage1WheelView.visibility = View.VISIBLE
                lpv.linkage2WheelView.visibility = View.GONE
                lpv.linkage3WheelView.visibility = View.GONE
            }
            "month" -> {
                lpv.linkage1WheelView.visibility = View.VISIBLE
                lpv.linkage2WheelView.visibility = View.VISIBLE
                lpv.linkage3WheelView.visibility = View.GONE
            }
            else -> {
                lpv.linkage1WheelView.visibility = View.VISIBLE
                lpv.linkage2WheelView.visibility = View.VISIBLE
                lpv.linkage3WheelView.visibility = View.VISIBLE
            }
        }
        lpv.textFormatter = LinkageTextFormatter(activity)
        // The levels come from levelModelList, and the wheels are linked through
        // TwoLevelLinkageProvider.
        lpv.setData(levelModelList, TwoLevelLinkageProvider())
        lpv.visibleItems = 7
        lpv.textSize = 18f
        lpv.isCurved = true
        lpv.selectedTextColorRes = R.color.fin_color_text_picker_auto
        lpv.normalTextColorRes = R.color.fin_color_unselected_text_picker_auto
        lpv.setShowDivider(true)
        lpv.dividerColorRes = R.color.fin_color_divider_picker_auto
        lpv.setDividerHeight(0.5f)
        lpv.setLineSpacing(17f)
        // A null or empty title hides the whole title row instead of showing a blank title.
        if (title.isNullOrEmpty()) {
            llTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
            llTitle.visibility = View.VISIBLE
        }
        btnCancel.setOnClickListener {
            cancel()
        }
        btnConfirm.setOnClickListener {
            // A wheel with no selected item falls back to "0000" or "00", so onConfirm always gets
            // three non-null strings. replace removes every occurrence of the suffix, so a name
            // made of digits followed by the year suffix becomes just the digits.
            val year = (lpv.linkage1SelectedItem as LinkageItem?)?.name ?: "0000"
            val month = (lpv.linkage2SelectedItem as LinkageItem?)?.name ?: "00"
            val day = (lpv.linkage3SelectedItem as LinkageItem?)?.name ?: "00"
            onConfirm?.invoke(
                year.replace(context.getString(R.string.fin_time_picker_year), ""),
                month.replace(context.getString(R.string.fin_time_picker_month), ""),
                day.replace(context.getString(R.string.fin_time_picker_day), "")
            )
            // Dismissed only after onConfirm returns.
            dismiss()
        }
        // The starting items are built from the selectedItem triple in first, second, third order,
        // with one item for each wheel.
        lpv.a(
            LinkageHelper.createItem(activity, selectedItem.first),
            LinkageHelper.createItem(
                activity,
                selectedItem.second
            ),
            LinkageHelper.createItem(activity, selectedItem.third),
            true
        )
        // Attached last, after the data and the starting items are set.
        lpv.onLinkageSelectedListener = LinkageSelectedListener()
    }

    // Holds no state; the wheels it adjusts are passed in on each call.
    class LinkageSelectedListener : b_2 {
        // Limits each lower wheel to the range given by the item selected in the wheel above it
        override fun a(firstWv: WheelView, secondWv: WheelView?, thirdWv: WheelView?) {
            // The second wheel is limited only while it is visible. When no first-wheel item is
            // selected, the bounds fall back to 0 and 11.
            if (secondWv != null && secondWv.visibility == View.VISIBLE) {
                val firstSelectedItem = firstWv.selectedItem as LinkageItem?
                secondWv.a(
                    firstSelectedItem?.currentIndex ?: 0,
                    firstSelectedItem?.initialIndex ?: 11,
                    WheelView.e_2.CANT_SCROLL
                )
            }
            // Only a visible third wheel is limited. Its bounds come from the second wheel's
            // selection, falling back to 0 and 30 when that wheel or its selection is missing.
            if (thirdWv != null && thirdWv.visibility == View.VISIBLE) {
                val secondSelectedItem = secondWv?.selectedItem as LinkageItem?
                thirdWv.a(
                    secondSelectedItem?.currentIndex ?: 0,
                    secondSelectedItem?.initialIndex ?: 30,
                    WheelView.e_2.CANT_SCROLL
                )
            }
        }
    }

}
