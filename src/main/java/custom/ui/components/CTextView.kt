/*
 * A text view that applies the bundled expo_arabic_book asset font at construction. It is open so
 * that subclasses can replace the face.
 */
package custom.ui.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView as c0_2

open class CTextView constructor(context: Context, attrs: AttributeSet?) :
    c0_2(context, attrs) {
    init {
        setcustomfont(context)
    }

    /**
     * This is called from init, so an override runs before the subclass's own property
     * initialisers and must not rely on them.
     */
    open fun setcustomfont(_context: Context) {
        val tf =
            Typeface.createFromAsset(_context.getAssets(), "fonts/expo_arabic_book.ttf")
        setTypeface(tf)
    }
}
