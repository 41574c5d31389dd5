/*
 * Presents a ViewPager whose page order is mirrored when the locale is right-to-left, so callers
 * keep using logical indices while the pages scroll in the opposite direction. In RTL, setAdapter
 * wraps the adapter in RtlPagerAdapter, which mirrors every position going to the real adapter,
 * and the index getters and setters mirror positions coming from callers. Page-change listeners
 * are wrapped the same way and can be muted through the shared suppressNotification flag during
 * internal jumps. A data-set observer is attached while the view is in a window and when an
 * adapter is set, so count changes re-anchor the current item; saved state records the direction
 * so a restore under a different direction can re-mirror the position.
 */
package custom.ui.components

import android.content.Context
import android.database.DataSetObserver
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup

import adapters.DelegatingPagerAdapter

import androidx.collection.ArrayMap
import androidx.core.text.TextUtilsCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener

open class RtlViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(
    context!!,
    attrs
) {
    /**
     * Observer registered on the wrapping adapter; null whenever none is registered, which lets
     * attach skip a second registration and detach skip the unregister.
     */
    private var revalidateObserver: DataSetObserver? = null
    /**
     * While true, wrapped listeners drop every callback; set only for the duration of
     * setCurrentItemWithoutNotification.
     */
    private var suppressNotification = false
    /**
     * Maps each caller's listener to the wrapper handed to super, so removal can find the object
     * super actually holds.
     */
    private val listenerWrappers =
        ArrayMap<OnPageChangeListener, PageChangeListenerWrapper>(1)

    // In RTL layouts the adapter order is reversed, so positions are mirrored both ways.
    private fun mirrorIndex(index: Int): Int {
        // Negative indices pass through unchanged; e.g. with 5 pages in RTL, index 1 becomes 5 - 1
        // - 1 = 3, and with no adapter the result is 0.
        return if (index >= 0 && this.isRtl()) {
            (this.adapter
                ?.let { it.count - index - 1 }
                ?: 0)
        } else {
            index
        }
    }

    override fun setCurrentItem(index: Int, smoothScroll: Boolean) {
        super.setCurrentItem(mirrorIndex(index), smoothScroll)
    }

    override fun removeOnPageChangeListener(listener: OnPageChangeListener) {
        var removedListener: OnPageChangeListener = listener
        if (this.isRtl()) {
            // Requires the listener to have been added while RTL; otherwise the map has no entry
            // and the non-null assertion throws.
            removedListener = this.listenerWrappers.remove(listener)!!
        }
        super.removeOnPageChangeListener(removedListener)
    }

    override fun getCurrentItem(): Int {
        return mirrorIndex(super.getCurrentItem())
    }

    override fun getAdapter(): PagerAdapter? {
        val currentAdapter: PagerAdapter? = super.getAdapter()
        // Callers always see their own adapter, never the internal wrapper.
        return (if (currentAdapter is RtlPagerAdapter) currentAdapter.delegate else currentAdapter)
    }

    protected fun isRtl(): Boolean {
        // Compares against the RTL value of the locale's layout direction, so the answer follows
        // the current configuration locale and can change between calls.
        return TextUtilsCompat.getLayoutDirectionFromLocale(this.context.resources.configuration.locale) == 1
    }

    private fun attachRevalidateObserver(currentAdapter: PagerAdapter?) {
        if (currentAdapter is RtlPagerAdapter && this.revalidateObserver == null) {
            this.revalidateObserver = RevalidateIndicesOnContentChange(currentAdapter)
            val rtlAdapter = currentAdapter
            rtlAdapter.registerDataSetObserver(this.revalidateObserver!!)
            rtlAdapter.refreshIndices()
        }
    }

    override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        var addedListener: OnPageChangeListener = listener
        if (this.isRtl()) {
            addedListener = PageChangeListenerWrapper(listener)
            this.listenerWrappers[listener] = addedListener
        }
        super.addOnPageChangeListener(addedListener)
    }

    private fun detachRevalidateObserver() {
        // Checks the raw adapter from super, because the overridden getAdapter unwraps it and
        // would never be an RtlPagerAdapter.
        if (super.getAdapter() is RtlPagerAdapter) {
            revalidateObserver
                ?.let {
                    (super.getAdapter() as RtlPagerAdapter)
                        ?.unregisterDataSetObserver(it)
                    revalidateObserver = null
                }
        }
    }

    override fun fakeDragBy(x: Float) {
        // The drag distance is negated so a fake drag moves the same logical way in both
        // directions.
        super.fakeDragBy(if (this.isRtl()) -x else x)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-registers the observer that onDetachedFromWindow removed, using the wrapper rather
        // than the unwrapped adapter.
        this.attachRevalidateObserver(super.getAdapter())
    }

    override fun onDetachedFromWindow() {
        this.detachRevalidateObserver()
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // An IllegalArgumentException thrown while super intercepts is swallowed, and the event is
        // then treated as not intercepted.
        try {
            return super.onInterceptTouchEvent(event)
        } catch (ex: IllegalArgumentException) {
        }

        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // MOVE events are passed on to super, and the parent is told to stop
            // intercepting them.
            MotionEvent.ACTION_MOVE -> {
                // Both branches end in super.onTouchEvent; a move differs only in this request,
                // which the parent keeps until the gesture ends.
                parent.requestDisallowInterceptTouchEvent(true)
                return super.onTouchEvent(event)
            }
        }

        return super.onTouchEvent(event)
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val savedState: SavedState? = (state as SavedState)
        super.onRestoreInstanceState(savedState!!.superState)
        // The saved position is logical, so when the direction is unchanged super's restored state
        // is kept; otherwise setCurrentItem mirrors it again for the new direction.
        if (savedState.isRtl != this.isRtl()) {
            setCurrentItem(savedState.position, false)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        return SavedState(
            super.onSaveInstanceState(),
            this.currentItem,
            this.isRtl()
        )
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        // Clears any observer on the old wrapper first, so attach below can register a fresh one.
        detachRevalidateObserver()

        if ((adapter != null) && this.isRtl()) {
            val wrappedAdapter = RtlPagerAdapter(
                adapter
            )
            attachRevalidateObserver(wrappedAdapter)
            super.setAdapter(wrappedAdapter)
            // Logical page 0 maps to the last raw page, e.g. raw index 4 of 5, and wrapped
            // listeners are muted for this jump.
            setCurrentItemWithoutNotification(0)
        } else {
            super.setAdapter(adapter)
        }
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(mirrorIndex(item))
    }

    private fun setCurrentItemWithoutNotification(item: Int) {
        // The flag is reset right after the synchronous setCurrentItem, so only callbacks fired
        // during that call are dropped.
        this.suppressNotification = true
        setCurrentItem(item, false)
        this.suppressNotification = false
    }

    class SavedState : Parcelable {
        var superState: Parcelable?
        var position: Int
        var isRtl: Boolean

        constructor(superState: Parcelable?, position: Int, isRtl: Boolean) {
            this.superState = superState
            this.position = position
            this.isRtl = isRtl
        }

        constructor(parcel: Parcel, loader: ClassLoader?) {
            this.superState = parcel.readParcelable<Parcelable>(loader ?: SavedState::class.java.classLoader)
            this.position = parcel.readInt()
            this.isRtl = parcel.readByte().toInt() != 0
        }

        public override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(superState, flags)
            out.writeInt(position)
            out.writeByte((if (isRtl) 1 else 0).toByte())
        }

        public override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> =
                object : Parcelable.ClassLoaderCreator<SavedState> {
                    public override fun createFromParcel(parcel: Parcel): SavedState {
                        return SavedState(
                            parcel,
                            null
                        )
                    }

                    public override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }

                    public override fun createFromParcel(
                        parcel: Parcel,
                        loader: ClassLoader
                    ): SavedState {
                        return SavedState(parcel, loader)
                    }
                }
        }
    }

    private inner class PageChangeListenerWrapper(private val listener: OnPageChangeListener) :
        OnPageChangeListener {
        /**
         * Holds the most recent position reported to the wrapped listener.
         */
        private var lastPosition: Int =
            -1 // mirrored reported position

        private fun mirrorPosition(position: Int): Int {
            // Uses the unwrapped adapter's count; with no adapter the position is reported
            // unchanged.
            return adapter?.let { (it.count - position - 1) } ?: position
        }

        public override fun onPageScrollStateChanged(state: Int) {
            if (!suppressNotification) {
                listener.onPageScrollStateChanged(state)
            }
        }

        public override fun onPageScrolled(position: Int, offset: Float, offsetPx: Int) {
            if (!suppressNotification) {
                // While between pages the reported page is the raw page to the right, mirrored,
                // and the offset is reversed; e.g. with 5 pages, raw position 1 at offset 0.25 is
                // reported as page 2 at offset 0.75.
                this.lastPosition = if (offset != 0f || offsetPx != 0) {
                    mirrorPosition(position + 1)
                } else {
                    mirrorPosition(position)
                }
                this.listener?.onPageScrolled(
                    this.lastPosition,
                    if (offset > 0) 1 - offset else offset,
                    offsetPx
                )
            }
        }

        public override fun onPageSelected(position: Int) {
            if (!suppressNotification) {
                this.listener?.onPageSelected(mirrorPosition(position))
            }
        }
    }

    private class RevalidateIndicesOnContentChange(private val adapter: RtlPagerAdapter) :
        DataSetObserver() {
        public override fun onChanged() {
            super.onChanged()
            // Each content change re-checks the page count and re-anchors the current item if it
            // moved.
            this.adapter.refreshIndices()
        }
    }

    private inner class RtlPagerAdapter(adapter: PagerAdapter) :
        DelegatingPagerAdapter(adapter) {
        /**
         * Page count seen at the last refresh; compared with count to detect content changes.
         */
        private var lastCount: Int = 0

        init {
            this.lastCount = adapter.count
        }

        fun refreshIndices() {
            val newCount: Int = count
            if (newCount != this.lastCount) {
                // Jumps without notifying listeners to the raw index one below the previous count,
                // clamped at 0 for an empty adapter, before the stored count is updated.
                this@RtlViewPager.setCurrentItemWithoutNotification(
                    Math.max(0, this.lastCount - 1)
                )
                this.lastCount = newCount
            }
        }

        private fun mirrorPosition(position: Int): Int {
            // Raw and logical positions swap around the middle: with 4 pages, 0 and 3 exchange, as
            // do 1 and 2.
            return count - position - 1
        }

        public override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, mirrorPosition(position), `object`)
        }

        public override fun getItemPosition(`object`: Any): Int {
            val originalPosition: Int = super.getItemPosition(`object`)
            // Negative results such as POSITION_UNCHANGED and POSITION_NONE are special codes and
            // are returned unmirrored.
            return if (originalPosition >= 0) mirrorPosition(originalPosition) else originalPosition
        }

        public override fun getPageTitle(position: Int): CharSequence? {
            return super.getPageTitle(mirrorPosition(position))
        }

        public override fun getPageWidth(position: Int): Float {
            return super.getPageWidth(mirrorPosition(position))
        }

        public override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, mirrorPosition(position))
        }

        public override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            // Mirrors using the stored count from the last refresh rather than the current count.
            super.setPrimaryItem(container, this.lastCount - position - 1, `object`)
        }
    }
}
