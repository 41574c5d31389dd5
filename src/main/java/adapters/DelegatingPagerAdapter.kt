/*
 * Wraps another PagerAdapter and forwards each overridden call to it unchanged: page count, item
 * creation and removal, titles, widths and saved state. A subclass can then override only the
 * calls it wants to alter. The pager only talks to this wrapper, while the pages themselves come
 * from the delegate.
 */
package adapters

import android.database.DataSetObserver
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** A pager adapter that hands every call to another one; subclasses change the calls they need to. */
open class DelegatingPagerAdapter(val delegate: PagerAdapter) : PagerAdapter() {
    override fun getCount() = delegate.count
    override fun isViewFromObject(view: View, `object`: Any) = delegate.isViewFromObject(view, `object`)
    override fun instantiateItem(container: ViewGroup, position: Int): Any = delegate.instantiateItem(container, position)
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = delegate.destroyItem(container, position, `object`)
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) = delegate.setPrimaryItem(container, position, `object`)
    override fun startUpdate(container: ViewGroup) = delegate.startUpdate(container)
    override fun finishUpdate(container: ViewGroup) = delegate.finishUpdate(container)
    override fun getItemPosition(`object`: Any) = delegate.getItemPosition(`object`)
    override fun getPageTitle(position: Int) = delegate.getPageTitle(position)
    override fun getPageWidth(position: Int) = delegate.getPageWidth(position)
    /**
     * Saved state comes from the delegate and is handed back to it in restoreState, so these two
     * overrides must stay paired.
     */
    override fun saveState(): Parcelable? = delegate.saveState()
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) = delegate.restoreState(state, loader)
    /**
     * The notification goes to the delegate. Observers registered through this wrapper sit on the
     * delegate, so they hear it there.
     */
    override fun notifyDataSetChanged() = delegate.notifyDataSetChanged()
    // The pager's observers listen to the delegate, so its changes reach the pager.
    override fun registerDataSetObserver(observer: DataSetObserver) = delegate.registerDataSetObserver(observer)
    /**
     * Mirrors the registration above. An observer added to the delegate must be removed from the
     * delegate, or it stays attached after the pager lets go.
     */
    override fun unregisterDataSetObserver(observer: DataSetObserver) = delegate.unregisterDataSetObserver(observer)
}
