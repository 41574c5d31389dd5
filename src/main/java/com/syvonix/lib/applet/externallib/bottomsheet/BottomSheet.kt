/*
 * Shows a dialog pinned to the bottom of the window, with one centred text row for the builder's
 * title and one for each item, and reports showing, item picks and dismissal to the builder's
 * listener. Title and rows are built once, when create() constructs the sheet. The listener is
 * read from the builder at each event, so setting it after create() still takes effect.
 */
package com.syvonix.lib.applet.externallib.bottomsheet

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.lib.applet.externallib.bottomsheet.menu.BottomSheetMenuItem

/**
 * A list of items that slides up from the bottom of the screen; picking one tells the listener and dismisses the sheet.
 * The style gives its colours (`android:colorBackground`, `android:textColorPrimary`/`textColorSecondary`).
 */
class BottomSheet private constructor(context: Context, style: Int, private val builder: Builder) : Dialog(context, style) {

    /**
     * How the next dismissal is reported: manual for back and outside touches, until a row is
     * picked.
     */
    private var dismissEvent = BottomSheetListener.DISMISS_EVENT_MANUAL

    init {
        // Pixels per dp, so the 52 dp row height becomes 156 px at a density of 3.
        val dp = context.resources.displayMetrics.density
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(color(android.R.attr.colorBackground))
        }
        fun row(text: CharSequence, colorAttr: Int, size: Float) = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            minHeight = (52 * dp).toInt()
            setTextColor(color(colorAttr))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        }
        builder.title?.let { list.addView(row(it, android.R.attr.textColorSecondary, 13f)) }
        builder.items.forEach { item ->
            list.addView(row(item.title, android.R.attr.textColorPrimary, 17f).apply {
                setOnClickListener {
                    builder.listener?.onSheetItemSelected(this@BottomSheet, item, null)
                    // Set before dismiss(), which reads it, so the listener hears of the pick
                    // first and then of a dismissal by item.
                    dismissEvent = BottomSheetListener.DISMISS_EVENT_ITEM_SELECTED
                    dismiss()
                }
            })
        }
        setContentView(list)
        setCanceledOnTouchOutside(true)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun color(attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        // Where the attribute leads to a colour resource, the colour is read from that resource;
        // otherwise the value's data is taken as the colour itself.
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    override fun show() {
        super.show()
        builder.listener?.onSheetShown(this, null)
    }

    // Back, a touch outside and an item all come through here; the dialog's own dismiss listener stays the caller's.
    override fun dismiss() {
        // The isShowing check keeps a second dismiss() of a closed sheet from telling the listener
        // again.
        if (isShowing) builder.listener?.onSheetDismissed(this, null, dismissEvent)
        super.dismiss()
    }

    class Builder(private val context: Context, private val style: Int) {
        internal var items: List<BottomSheetMenuItem> = emptyList()
        internal var listener: BottomSheetListener? = null
        internal var title: CharSequence? = null

        fun setMenuItems(items: List<BottomSheetMenuItem>) = apply { this.items = items }

        fun setListener(listener: BottomSheetListener) = apply { this.listener = listener }

        fun setTitle(title: CharSequence) = apply { this.title = title }

        fun create() = BottomSheet(context, style, this)
    }
}
