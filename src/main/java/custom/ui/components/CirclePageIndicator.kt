/*
 * Draws a centred row of dots, one for each screenful of pager items, and fills the dot for the
 * screenful that holds the current item. It redraws on each page selection and after each setter.
 */
package custom.ui.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/** A dot for each page of a ViewPager, the current one filled. */
class CirclePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pager: ViewPager? = null
    private var fillColor = Color.DKGRAY
    /**
     * Items per dot; at 1, each page gets its own dot.
     */
    private var itemsCountInRow = 1f

    fun setViewPager(viewPager: ViewPager) {
        pager = viewPager
        // Redraws on each page change, so the filled dot follows the pager.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        invalidate()
    }

    /** Starts the pager at [initialPosition]. */
    fun setViewPager(viewPager: ViewPager, initialPosition: Int) {
        setViewPager(viewPager)
        viewPager.currentItem = initialPosition
    }

    /** Pages that show [count] items at once: a dot for each screenful. */
    fun setItemsCountInRow(count: Float) {
        itemsCountInRow = count
        invalidate()
    }

    fun setFillColor(color: Int) {
        fillColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // With no pager or adapter, nothing is drawn. The dot count rounds up: 7 items at 2 per
        // row give ceil(3.5) = 4 dots.
        val count = Math.ceil((pager?.adapter?.count ?: return) / itemsCountInRow.toDouble()).toInt()
        // The current dot rounds down: item 5 at 2 per row falls on dot 2.
        val current = ((pager?.currentItem ?: 0) / itemsCountInRow).toInt()
        val radius = height / 4f
        for (i in 0 until count) {
            paint.color = if (i == current) fillColor else Color.LTGRAY
            // Dot centres are three radii apart, which leaves a one-radius gap. They are centred
            // on the view: with 4 dots the offsets are -1.5, -0.5, 0.5 and 1.5 spacings from the
            // middle.
            canvas.drawCircle(width / 2f + (i - (count - 1) / 2f) * radius * 3, height / 2f, radius, paint)
        }
    }
}
