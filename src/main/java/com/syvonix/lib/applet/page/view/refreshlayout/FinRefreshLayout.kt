/*
 * A FrameLayout that moves its header and content down by a shared offset as the user pulls,
 * calling the header through prepare, scroll, refresh, complete and reset. It takes a gesture from
 * the content only after a downward move past the touch slop while the content is at its top. On
 * release the offset animates either to the header's height and refreshes, or back to 0. While
 * refreshing, touches go to the content, and only finishRefresh closes the header after its close
 * delay.
 */
package com.syvonix.lib.applet.page.view.refreshlayout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A page's content that can be pulled down: its [RefreshHeader] shows above it as it comes down; let go
 * past the header's height, it refreshes until [finishRefresh], else it goes back.
 */
class FinRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    companion object {
        /**
         * Duration of the release and closing animations.
         */
        private const val SCROLL_BACK_DURATION = 250L
    }

    private var header: RefreshHeader? = null

    private var headerView: View? = null

    private var onRefreshListener: (() -> Unit)? = null

    /**
     * Minimum pull before a drag counts, so taps stay with the content.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var downY = 0f

    private var dragging = false

    /**
     * Pixels the content is pushed down; the header sits at offset minus its height, so it is out
     * of sight at 0.
     */
    private var offset = 0

    /**
     * True from the end of the opening animation until the closing animation in finishRefresh
     * ends.
     */
    var isRefreshing = false
        private set

    private val content: View?
        get() = (0 until childCount).map(::getChildAt).firstOrNull { it !== headerView }

    /**
     * Replaces any earlier header, and index 0 puts it beneath the content in drawing order.
     */
    fun <T> setRefreshHeader(header: T) where T : View, T : RefreshHeader {
        headerView?.let(::removeView)
        this.header = header
        headerView = header
        addView(header, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setOnRefreshListener(listener: () -> Unit) {
        onRefreshListener = listener
    }

    /** Opens the header and refreshes, as a pull let go past it does. */
    fun startRefresh() {
        val header = header ?: return
        if (isRefreshing || dragging) {
            return
        }
        header.onPrepare(this)
        // isRefreshing turns true only once the header is fully open.
        animateTo(header.getHeaderHeight(), header.getPullDuration()) { refresh() }
    }

    /** Ends the refresh: the header shows the result, then closes after its delay. */
    fun finishRefresh(success: Boolean = true) {
        val header = header ?: return
        if (!isRefreshing) {
            return
        }
        header.onComplete(this, success)
        // The close delay lets the header show its result, and touches stay blocked until the
        // closing animation ends.
        postDelayed({
            animateTo(0, SCROLL_BACK_DURATION) {
                isRefreshing = false
                header.onReset(this)
            }
        }, header.getCloseDelay())
    }

    private fun refresh() {
        isRefreshing = true
        // The header is notified before the listener, so its refreshing look is in place when the
        // refresh work starts.
        header?.onRefresh(this)
        onRefreshListener?.invoke()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (header == null || isRefreshing || !isEnabled) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            // A pull down takes over from the content only where it is scrolled to its top.
            MotionEvent.ACTION_MOVE -> if (ev.y - downY > touchSlop && content?.canScrollVertically(-1) != true) {
                startDrag()
            }
        }
        // Once dragging starts, intercepting sends the rest of the gesture to onTouchEvent.
        return dragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val header = header ?: return false
        if (isRefreshing || !isEnabled) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> {
                // Starts a drag when the content left the gesture unconsumed and it reached this
                // view directly.
                if (!dragging && ev.y - downY > touchSlop) {
                    startDrag()
                }
                if (dragging) {
                    // The offset follows the finger one to one, clamped to the range from 0 to the
                    // maximum drag height, so a 300 px pull with a maximum of 200 gives 200.
                    moveTo((ev.y - downY).toInt().coerceIn(0, header.getMaxDragHeight()))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                // With a header height of 120, a release at 150 settles at 120 and refreshes,
                // while a release at 100 goes back to 0.
                if (offset >= header.getHeaderHeight()) {
                    animateTo(header.getHeaderHeight(), SCROLL_BACK_DURATION) { refresh() }
                } else {
                    animateTo(0, SCROLL_BACK_DURATION) { header.onReset(this) }
                }
            }
        }
        // Returning true keeps the later events of this gesture coming here.
        return true
    }

    private fun startDrag() {
        dragging = true
        header?.onPrepare(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Places the header again after each layout at the offset minus the height it reports now.
        place()
    }

    /** The header sits right above the content, which is [offset] down. */
    private fun place() {
        headerView?.translationY = (offset - (header?.getHeaderHeight() ?: 0)).toFloat()
        content?.translationY = offset.toFloat()
    }

    private fun moveTo(y: Int) {
        offset = y
        place()
        // Progress is the offset over the header height, with the height taken as at least 1, so
        // 60 of 120 gives 0.5.
        header?.onScroll(this, y, y / (header?.getHeaderHeight() ?: 0).coerceAtLeast(1).toFloat(), isRefreshing)
    }

    private fun animateTo(target: Int, duration: Long, end: () -> Unit) {
        // A duration of zero or less jumps to the target and calls end at once.
        if (duration <= 0) {
            moveTo(target)
            end()
            return
        }
        // Animates from the current offset, so a release carries on from where the finger left the
        // content.
        ValueAnimator.ofInt(offset, target).setDuration(duration).apply {
            addUpdateListener { moveTo(it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = end()
            })
            start()
        }
    }
}
