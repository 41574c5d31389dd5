/*
 * Builds a two-button dialog in code: a title, a text line, a hidden EditText, and a row where
 * cancel and confirm split the width. The caller sets it up before show(). d sets the title, the
 * three-argument a picks text or input, b and c colour the buttons, b() hides cancel, and the
 * two-argument a overloads label a button and attach its listener.
 */
package com.syvonix.lib.applet.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.syvonix.lib.applet.utils.ColorUtil

/**
 * The modal of showModal: a title, a content (text, or an input where it is editable) and a cancel and a confirm
 * button, each of which closes it.
 */
class e_2(context: Context) : Dialog(context) {

    /** Told the input's text on confirm; hasContent is whether the modal was editable. */
    interface f_2 {
        fun a(content: String, hasContent: Boolean)
    }

    private val title = TextView(context)
    private val content = TextView(context)
    private val input = EditText(context).apply { visibility = View.GONE }
    private val cancel = TextView(context).apply { setTextColor(Color.BLACK) }
    private val confirm = TextView(context).apply { setTextColor(Color.parseColor("#576B95")) }
    private var editable = false

    init {
        // This is 16 dp in pixels, used for the button padding and for the outer padding except at
        // the bottom.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        listOf(cancel, confirm).forEach { it.setPadding(pad, pad, pad, pad) }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, 0)
            addView(title)
            addView(content)
            addView(input)
            addView(LinearLayout(context).apply {
                // Width 0 with weight 1 gives each button half the row; -2 is WRAP_CONTENT for the
                // height.
                addView(cancel, LinearLayout.LayoutParams(0, -2, 1f))
                addView(confirm, LinearLayout.LayoutParams(0, -2, 1f))
            })
        })
    }

    fun d(text: String) {
        title.text = text
    }

    fun a(text: String, editable: Boolean, placeholder: String) {
        this.editable = editable
        // When editable, the text line is hidden and the input is shown, preloaded with text.
        // Otherwise only the text line is filled.
        if (editable) {
            content.visibility = View.GONE
            input.visibility = View.VISIBLE
            input.setText(text)
            input.hint = placeholder
        } else {
            content.text = text
        }
    }

    fun b(color: String) = cancel.setTextColor(ColorUtil.parseRGBA(color, cancel.currentTextColor))

    fun c(color: String) = confirm.setTextColor(ColorUtil.parseRGBA(color, confirm.currentTextColor))

    /** No cancel button. */
    fun b() {
        cancel.visibility = View.GONE
    }

    fun a(text: String, listener: View.OnClickListener) {
        cancel.text = text
        // The listener runs before dismiss, and a later call replaces this handler.
        cancel.setOnClickListener {
            listener.onClick(it)
            dismiss()
        }
    }

    fun a(text: String, listener: f_2) {
        confirm.text = text
        confirm.setOnClickListener {
            // Sends the input's text even when the modal is not editable, with hasContent false.
            listener.a(input.text.toString(), editable)
            dismiss()
        }
    }
}
