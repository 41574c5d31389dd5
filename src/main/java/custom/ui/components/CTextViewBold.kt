/*
 * A CTextView variant that swaps the base font for the semibold asset face, so subclassing alone
 * gives bold-style text.
 */
package custom.ui.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

class CTextViewBold constructor(context: Context, attrs: AttributeSet?) :
    CTextView(context, attrs) {
    init {
        // The base init has already called this override, so the semibold face is loaded twice on
        // construction.
        setcustomfont(context)
    }

    override fun setcustomfont(_context: Context) {
        val tf = Typeface.createFromAsset(
            _context.getAssets(),
            "fonts/expo_arabic_semi_bold.ttf"
        )
        // NORMAL applies the semibold file as it is, with no synthetic bolding on top.
        setTypeface(tf, Typeface.NORMAL)
    }
}
