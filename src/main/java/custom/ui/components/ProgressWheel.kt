/*
 * Draws a full rim ring, then an arc of the progress in degrees from twelve o'clock going
 * clockwise, then a centred text. Each setter triggers a redraw.
 */
package custom.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring with an arc of progress (0 to 360 degrees) and a text in its middle. */
class ProgressWheel(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * 6 dp in pixels. It is also the arc's inset from each edge.
     */
    private val stroke = 6 * resources.displayMetrics.density
    private val rimPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.LTGRAY }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.DKGRAY }
    /**
     * 14 sp in pixels, so the text follows the user's font scale.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 14 * resources.displayMetrics.scaledDensity }
    private val bounds = RectF()
    private var progress = 0
    var text: String = ""
        private set

    /**
     * Takes degrees, not percent: 90 draws a quarter ring and 360 a full one.
     */
    fun setProgress(degrees: Int) { progress = degrees; invalidate() }

    fun setBarColor(color: Int) { barPaint.color = color; invalidate() }

    fun setRimColor(color: Int) { rimPaint.color = color; invalidate() }

    fun setText(value: String) { text = value; invalidate() }

    override fun onDraw(canvas: Canvas) {
        bounds.set(stroke, stroke, width - stroke, height - stroke)
        canvas.drawArc(bounds, 0f, 360f, false, rimPaint)
        canvas.drawArc(bounds, -90f, progress.toFloat(), false, barPaint)
        // Moves the baseline by half of ascent (negative) plus descent, so the middle of the text,
        // not its baseline, sits at the centre.
        canvas.drawText(text, width / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }
}
