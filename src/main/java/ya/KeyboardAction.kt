package ya

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

enum class KeyboardAction { SHOW_KEYBOARD, HIDE_KEYBOARD }

/** Shows the soft keyboard for the view, focusing it first, or hides it. */
fun applyKeyboardAction(context: Context, view: View, action: KeyboardAction) {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    if (action == KeyboardAction.SHOW_KEYBOARD) {
        view.requestFocus()
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    } else {
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
