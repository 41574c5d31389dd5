package testing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R

/** The view under this one that shows exactly [text]. */
fun View.withText(text: String): TextView? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** The nearest view from this one up that takes clicks. */
fun View.clickableParent(): View = if (isClickable) this else (parent as View).clickableParent()

/** The row of an address list (the saved addresses screen's or the address sheet's) titled [title], once the list has loaded. */
fun addressRow(list: RecyclerView, title: String): View {
    awaitUntil { list.adapter != null }
    list.measure(0, 0); list.layout(0, 0, 1000, 2000)
    return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.address_title).text == title }
}
