/*
 * A button that applies the bundled expo_arabic_book asset font when it is built, so instances
 * inflated from XML need no typeface code.
 */
package custom.ui.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CButton constructor(context: Context, attrs: AttributeSet?) :
    AppCompatButton(context, attrs) {
    init {
        setcustomfont(context)
    }

    /**
     * This loads a new Typeface from assets on each call, and each button makes its own copy.
     */
    fun setcustomfont(_context: Context) {
        val tf =
            Typeface.createFromAsset(_context.getAssets(), "fonts/expo_arabic_book.ttf")
        setTypeface(tf)
    }
}
