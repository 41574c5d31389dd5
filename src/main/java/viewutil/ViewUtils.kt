package viewutil

import android.widget.TextView

object ViewUtils {
    /** The sheet's texts: no font padding and no shadow. */
    fun applyDefaults(textView: TextView) {
        textView.includeFontPadding = false
        textView.setShadowLayer(0f, 0f, 0f, 0)
    }
}
