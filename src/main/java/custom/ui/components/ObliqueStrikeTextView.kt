/*
 * A custom-font text view that draws a horizontal line through its vertical middle, on top of the
 * text, 2.5 pixels thick and in the text's default colour.
 */
package custom.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

class ObliqueStrikeTextView constructor(context: Context, attrs: AttributeSet?) :
    CTextView(context, attrs) {
    private var paint: Paint? = null
    private var textColor = 0

    init {
        initPaint(context)
    }

    private fun initPaint(context: Context) {
        val resources = context.getResources()
        // The colour is captured once at construction, so a later setTextColor does not recolour
        // the line.
        textColor = getTextColors().getDefaultColor()
        val paint = Paint()
        paint.setAntiAlias(true)
        paint.setColor(textColor)
        paint.setStrokeWidth(2.5f)
        this.paint = paint
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The line spans the full width at height / 2 with integer division. For example, a 41px
        // tall view draws at y = 20.
        canvas.drawLine(
            0f, (this.getHeight() / 2).toFloat(), getWidth()
                .toFloat(), (this.getHeight() / 2).toFloat(), paint!!
        )
    }
}
