/*
 * Shows a seek bar with a range of 0 to 100, no padding and no user touch handling, that draws a
 * hint string in a styled text paint next to its thumb. The text colour, size and hint come from
 * the SeekBarWithText XML attributes, and the paint's typeface is loaded from a bundled font
 * asset. Each draw measures the hint and places it according to where the thumb sits and whether
 * progress is at the maximum.
 */
package custom.ui.components

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatSeekBar

import custom.R

class SeekBarWithText : AppCompatSeekBar {
    private val maxProgress = 100f
    private var textColor = 0
    private var textSize = 0f
    var hintText: String? = null

    private var paint: Paint = Paint()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)  {
        // Missing attributes fall back to colour 0 and size 0f; the typed array is recycled even
        // if a read throws.
        val typedArray: TypedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SeekBarWithText, 0, 0)
        try {
            textColor = typedArray.getColor(R.styleable.SeekBarWithText_textColor, 0)
            textSize = typedArray.getDimension(R.styleable.SeekBarWithText_textSize, 0f)
            textSize = typedArray.getDimension(R.styleable.SeekBarWithText_textSize, 0f)
            hintText = typedArray.getString(R.styleable.SeekBarWithText_hintText)
        } finally {
            typedArray.recycle()
        }

        setupPaint(context)
    }

    private fun setupPaint(context: Context) {
        setMax(maxProgress.toInt())

        setPadding(0, 0, 0, 0)
        paint = TextPaint().also { it.color = textColor; it.textSize = textSize }

        val typeface: Typeface? =
            Typeface.createFromAsset(context.getAssets(), "fonts/expo_arabic_semi_bold.ttf")
        paint.typeface = typeface
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val thumbPos: Int = super.getThumb().getBounds().right
        val width: Int = getWidth()
        val y: Int = 39

        val text: String? = hintText
        val bounds: Rect = Rect()
        // Requires hintText to be non-null; a null hint makes the non-null assertion throw during
        // drawing.
        paint.getTextBounds(text!!, 0, text.length, bounds)
        val textWidth: Int = bounds.width()
        // The hint follows the thumb: on the left half it sits at the start, on the right half before the thumb
        var x: Int = (thumbPos - textWidth * 1.5).toInt()

        // E.g. width 400, text 40 wide: thumb right edge at 300 gives x = 300 - 60 = 240, at 150
        // gives x = 40, and at full progress the text ends at the thumb's right edge.
        if (progress.toFloat() == maxProgress) {
            x = thumbPos - textWidth
        } else {
            if (thumbPos <= width / 2) {
                x = textWidth
            }
        }
        canvas.drawText(text, x.toFloat(), y.toFloat(), paint)
    }

    public override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false ignores every touch, so progress changes only through code.
        return false
    }
}
