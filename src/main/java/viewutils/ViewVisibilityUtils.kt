package viewutils

import android.view.View

/** Shows or hides a view (gone when hidden). */
object ViewVisibilityUtils {
    fun setVisible(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun hide(view: View?) = setVisible(view, false)
}
