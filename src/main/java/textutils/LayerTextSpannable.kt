/*
 * Wraps a text piece in a SpannableString and spans its whole length according to the layer's
 * decoration. A null layer, or any other decoration, returns the text with no spans.
 */
package textutils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import com.fentavio.peltedor.config.styling.TextDecorationType
import model.TextLayer

/** A piece of a text layer with the layer's decoration. */
object LayerTextSpannable {
    fun create(text: String, layer: TextLayer?): CharSequence = SpannableString(text).apply {
        val decoration = layer?.textDecoration
        // UNDERLINE_AND_STRIKE_THROUGH passes both this check and the next one, so it gets both
        // spans.
        if (decoration == TextDecorationType.UNDERLINE || decoration == TextDecorationType.UNDERLINE_AND_STRIKE_THROUGH) {
            setSpan(UnderlineSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (decoration == TextDecorationType.STRIKE_THROUGH || decoration == TextDecorationType.UNDERLINE_AND_STRIKE_THROUGH) {
            setSpan(StrikethroughSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
