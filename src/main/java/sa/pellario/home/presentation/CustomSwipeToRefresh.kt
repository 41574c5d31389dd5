/*
 * Keeps the x coordinate of each gesture's down event and stops intercepting a move once the
 * finger has drifted sideways past the system touch slop; other events follow the normal
 * swipe-to-refresh interception.
 */
package sa.pellario.home.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.abs

class CustomSwipeToRefresh(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var touchStartX: Float = 0f

    // Horizontal drags beyond the touch slop are left to the children instead of starting a refresh.
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> touchStartX = MotionEvent.obtain(event).x
            MotionEvent.ACTION_MOVE -> {
                // With a slop of 16 px and a down at x=100, a move at x=120 gives 20 > 16, so the
                // move is not intercepted.
                if (abs(event.x - touchStartX) > touchSlop) return false
            }
        }
        return super.onInterceptTouchEvent(event)
    }
}
