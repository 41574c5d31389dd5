package textutils

import android.widget.TextView

/** What every text of a layer shares: no wrapping of its own breaks, no font padding, no selection. */
object TextViewSetup {
    fun configure(textView: TextView) {
        textView.includeFontPadding = false
        textView.setHorizontallyScrolling(false)
        textView.setTextIsSelectable(false)
    }
}
