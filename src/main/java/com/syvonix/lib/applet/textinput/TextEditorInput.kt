package com.syvonix.lib.applet.textinput

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import com.syvonix.lib.applet.page.components.keyboard.IDKeyboard

/** The native view of a page's input or text area, laid over the page at the place the page gives. */
@SuppressLint("ViewConstructor", "AppCompatCustomView")
class TextEditorInput(context: Context, val type: Type, val inputId: Long) : EditText(context) {

    enum class Type { INPUT, TEXTAREA }

    /** The keyboard type the page asked for: "text", "number", "idcard" or "digit". */
    var textEditorInputType: String = "text"

    /** The ID keyboard that types into this input, for the types that take one. */
    internal var idKeyboard: IDKeyboard? = null

    fun isShowing(): Boolean = isShown

    /** A back press first closes the ID keyboard typing into this input. */
    fun isBackPressConsumed(): Boolean {
        val keyboard = idKeyboard?.takeIf { it.visibility == View.VISIBLE && it.editText == this } ?: return false
        keyboard.hideKeyboard()
        return true
    }

    /** Nothing is being typed here: the back press is the page's. */
    fun shouldDelegateBackPress(): Boolean = !hasFocus()
}
