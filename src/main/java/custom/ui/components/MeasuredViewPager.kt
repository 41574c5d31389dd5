/*
 * A ViewPager that, unless given an exact height, measures each child at its width with no height
 * limit and takes the tallest. Once startAutoScroll is called, it moves one page every interval
 * milliseconds. The setters only store values, which the next turn or start picks up.
 */
package custom.ui.components

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import androidx.viewpager.widget.ViewPager

/** A pager as tall as its tallest page that turns its pages by itself every interval, towards its direction (Gravity.LEFT or RIGHT). */
class MeasuredViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private val handler = Handler(Looper.getMainLooper())
    private var interval = 0L
    private var cycle = false
    private var direction = Gravity.LEFT
    private val turn = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1) {
                // RIGHT moves one page back; any other direction moves forward.
                val next = currentItem + if (direction == Gravity.RIGHT) -1 else 1
                // At an end with cycle set, the page wraps around: forward from the last of 3
                // pages, 3 becomes 0, and back from page 0, -1 becomes 2. Without cycle the page
                // stays put.
                when {
                    next in 0 until count -> currentItem = next
                    cycle -> currentItem = (next + count) % count
                }
            }
            // Reschedules itself every time, so the loop runs until the view is detached. With 0
            // or 1 pages it only waits.
            handler.postDelayed(this, interval)
        }
    }

    fun setInterval(interval: Int) {
        this.interval = interval.toLong()
    }

    fun setCycle(cycle: Boolean) {
        this.cycle = cycle
    }

    fun setDirection(direction: Int) {
        this.direction = direction
    }

    fun startAutoScroll() {
        // Removing first keeps a single pending turn when start is called twice.
        handler.removeCallbacks(turn)
        handler.postDelayed(turn, interval)
    }

    override fun onDetachedFromWindow() {
        // Ends the loop, so the main-looper handler no longer posts turns for a detached view.
        handler.removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // With no children, the height is 0.
            val height = (0 until childCount).maxOfOrNull { i ->
                getChildAt(i).also { it.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)) }.measuredHeight
            } ?: 0
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
