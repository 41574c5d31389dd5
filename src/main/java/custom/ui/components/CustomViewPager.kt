/*
 * A ViewPager whose swiping stays off until setPagingEnabled(true). While it is disabled it
 * neither intercepts nor consumes touches, so pages change only through code.
 */
package custom.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager constructor(
    context: Context?,
    attrs: AttributeSet?
) :
    ViewPager(context!!, attrs) {
    private var pagingEnabled = false
    /**
     * Calls are ignored, so the pager keeps ViewPager's default offscreen limit.
     */
    override fun setOffscreenPageLimit(limit: Int) {

    }

    fun setPagingEnabled(pagingEnabled: Boolean) {
        this.pagingEnabled = pagingEnabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return pagingEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return pagingEnabled && super.onTouchEvent(ev)
    }
}
