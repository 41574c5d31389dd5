/*
 * Draws a horizontal row of equal circles, one per page, centred in the view, filling the circle
 * at the current index with the selected colour and all others with the unselected colour. Radius,
 * spacing and both colours are read once from styled attributes in init and baked into two Paint
 * objects. setPageCount and setPageIndex only store a value and invalidate, so onDraw recomputes
 * the whole layout from the current width and height on every pass.
 */
package com.syvonix.lib.applet.page.view.moremenu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.syvonix.lib.applet.R

class PageMoreMenuIndicator @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : View(context, attributeSet) {
    private var pageCount: Int = 0
    private var pageIndex: Int = 0
    private var dotRadius: Float = 30f
    private var dotSpace: Float = 30f

    private var selectColor: Int = Color.BLUE
    private var unselectColor: Int = Color.GRAY

    private val selectPaint = Paint()
    private val unselectPaint = Paint()

    init {
        val array = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.PageMoreMenuIndicator
        )
        // getDimension returns pixels and falls back to 12 when the attribute is absent, so the
        // field's initial value of 30 is always replaced here.
        dotRadius = array.getDimension(
            R.styleable.PageMoreMenuIndicator_fin_page_more_menu_indicator_dot_radius,
            12f
        )
        dotSpace = array.getDimension(
            R.styleable.PageMoreMenuIndicator_fin_page_more_menu_indicator_dot_space,
            30f
        )
        selectColor = array.getColor(
            R.styleable.PageMoreMenuIndicator_fin_page_more_menu_indicator_dot_select_color,
            Color.BLUE
        )
        unselectColor = array.getColor(
            R.styleable.PageMoreMenuIndicator_fin_page_more_menu_indicator_dot_unselect_color,
            Color.GRAY
        )

        // The TypedArray must be recycled after all reads and must not be read from afterwards.
        array.recycle()

        selectPaint.color = selectColor
        unselectPaint.color = unselectColor
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            // With zero or one page nothing is drawn, so a single page shows no dot at all.
            if (pageCount < 2) {
                return
            }
            val width = dotRadius * 2
            // Example: 3 pages, radius 12, spacing 30 give a dot width of 24 and a row of 3*24 +
            // 2*30 = 132; in a 300 px wide view the first dot starts at (300 - 132) / 2 = 84.
            val allWidth = pageCount * width + (pageCount - 1) * dotSpace
            // If the row is wider than the view this goes negative and the outer dots fall partly
            // outside the left and right edges.
            val leftSpace = (this.width.toFloat() - allWidth) / 2
            for (i in 0 until pageCount) {
                val left = leftSpace + i * (width + dotSpace)
                val top = (this.height / 2f) - dotRadius
                val right = left + width
                val bottom = (this.height / 2f) + dotRadius
                // An index outside 0 until pageCount matches no dot, so every dot is then drawn
                // unselected.
                val paint = if (i == pageIndex) {
                    selectPaint
                } else {
                    unselectPaint
                }
                canvas.drawOval(left, top, right, bottom, paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Height is always the dot diameter truncated to an int, whatever the height spec says,
        // while width is taken from the spec's size.
        setMeasuredDimension(width, (dotRadius * 2).toInt())
    }

    /**
     * No range check is made; a count below 2 simply hides the indicator on the next draw.
     */
    fun setPageCount(count: Int) {
        this.pageCount = count
        this.invalidate()
    }

    fun setPageIndex(index: Int) {
        this.pageIndex = index
        this.invalidate()
    }
}
