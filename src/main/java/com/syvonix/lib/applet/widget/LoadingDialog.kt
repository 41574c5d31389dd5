/*
 * Builds a dialog in code with a spinner above a text line. Back presses and outside touches
 * cannot close it, so whoever shows it must dismiss it. setMessage returns the dialog for
 * chaining, as in setMessage(id).show().
 */
package com.syvonix.lib.applet.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.syvonix.lib.applet.config.AppConfig

/** A modal spinner with a message, shown while the applet's screen waits for a task. */
class LoadingDialog(context: Context, appConfig: AppConfig) : Dialog(context) {

    private val messageView = TextView(context)

    init {
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            gravity = Gravity.CENTER
            orientation = LinearLayout.VERTICAL
            // These are raw pixels, not dp.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(messageView)
        })
    }

    fun setMessage(textId: Int) = apply { messageView.setText(textId) }
}
