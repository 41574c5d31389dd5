/*
 * Builds one ViewPager page per banner as an ImageView created in code and loaded with Coil, and
 * uses the view itself as the page object. setItems replaces the banners and the number shown per
 * row. Because getItemPosition answers POSITION_NONE, every page is rebuilt on each change.
 */
package com.norlaria.nanamarket.store.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import analytics.AddressSource
import coil.load
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket_v2.enities.BannerItem
import utils.AppStateUtils

/** A page for each banner of the store; a tap reports the banner and its position. */
class BannerPagerAdapter(
    private val context: Context,
    private val source: AddressSource,
    private val clickListener: (BannerItem, Int) -> Unit
) : PagerAdapter() {
    private val items = ArrayList<BannerItem>()
    private var itemsCountInRow = 1f

    /** [itemsCountInRow] banners share a page's width. */
    fun setItems(banners: List<BannerItem>, itemsCountInRow: Float, isSlider: Boolean, title: String?) {
        items.clear()
        items.addAll(banners)
        this.itemsCountInRow = itemsCountInRow
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItemPosition(`object`: Any) = PagerAdapter.POSITION_NONE

    /**
     * Example: itemsCountInRow 2f makes each page half the pager's width, so two banners show side
     * by side.
     */
    override fun getPageWidth(position: Int) = 1f / itemsCountInRow

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        // Uses a fixed height of 150 dp, converted to pixels, and crops the image to fill it.
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppStateUtils.dpToPx(150))
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.load(items[position].getImage()) {
            placeholder(R.drawable.itemdef)
            error(R.drawable.itemdef)
        }
        // The position is captured when the page is built; setItems rebuilds all pages, so it
        // stays in step with items.
        image.setOnClickListener { clickListener(items[position], position) }
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)
}
