package testing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** The view under this one that shows exactly [text]. */
fun View.withText(text: String): TextView? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** The nearest view from this one up that takes clicks. */
fun View.clickableParent(): View = if (isClickable) this else (parent as View).clickableParent()
