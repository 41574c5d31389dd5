package com.syvonix.lib.applet.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Opens and closes the system's soft keyboard. */
object KeyboardUtils {

    fun showSoftInput(view: View) {
        view.requestFocus()
        inputMethodManager(view.context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftInput(activity: Activity, view: View) {
        inputMethodManager(activity).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Closes the keyboard of whatever view of [activity] has it. */
    fun hideKeyboard(activity: Activity) {
        hideSoftInput(activity, activity.currentFocus ?: activity.window.decorView)
    }

    private fun inputMethodManager(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
