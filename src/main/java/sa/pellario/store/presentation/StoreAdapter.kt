/*
 * Shows a store screen as one RecyclerView whose rows are StoreItem entries kept sorted by numeric
 * view type, which is also the section order. insertOrUpdateItem and the buy-again and favourites
 * update methods change that list and send the matching notify calls. onCreateViewHolder turns a
 * view type into one of five bindings, and onBindViewHolder routes each holder and item pair to a
 * bind method. Product rows keep their latest nested ProductListAdapter in a field, so the notify
 * methods can refresh one product without rebinding the row. Banner rows share the constructor's
 * Handler for delayed page changes, and every categories row shares the height and expanded-state
 * fields used by the toggle animation.
 */
package sa.pellario.store.presentation

import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Handler
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import utils.AppStateUtils
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import productlist.ProductListAdapter
import logging.Logger
import analytics.AddressAnalytics
import analytics.AddressSource
import callbacks.ProductActionCallbacks
import r8.ItemSectionHeaderBinding2 as ItemSectionHeaderBinding
import r8.ItemStoreBannersBinding2 as ItemStoreBannersBinding
import r8.ItemStoreBrandsBinding2 as ItemStoreBrandsBinding
import r8.ItemStoreCategoriesBinding2 as ItemStoreCategoriesBinding
import r8.ItemStoreProductsBinding2 as ItemStoreProductsBinding
import decoration.GridSpacingItemDecoration
import display.screenWidth
import extensions.customize
import extensions.dpToPx
import extensions.setOnDebounceClickListener
import viewutils.getString
import kotlin.math.ceil
import sa.pellario.store.domain.entity.CategoryStyleEntity
import sa.pellario.store.domain.entity.StoreBannerEntity
import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity

/**
 * Hosts every store section in one list ordered by view type. Banner, brand and category rows set
 * up their nested views only on first bind, product rows set their nested adapter on every bind,
 * while padding and header text are reapplied on every bind.
 */
class StoreAdapter(
    private val handler: Handler,
    private val data: MutableList<StoreItem> = mutableListOf(),
    private val onCategoryItemClickListener: (Int, List<StoreCategoryEntity>) -> Unit,
    private val onMoreOffersClickListener: (StoreCategoryEntity, List<StoreCategoryEntity>?) -> Unit,
    private var onMoreFavouriteClicked: () -> Unit,
    private var onMoreBuyAgainClicked: () -> Unit,
    private val onBannerClickListener: (StoreBannerEntity, Int) -> Unit,
    private val onBannerViewedListener: (banner: StoreBannerEntity, position: Int, changeBanner: Boolean) -> Unit,
    private val onBrandsItemClickListener: (StoreBrandEntity, List<StoreBrandEntity>) -> Unit,
    private val productActions: ProductActionCallbacks? = null,
    private val onMoreRecommendedProductsClickListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // ========================== MEMBER VARIABLES ==========================

    private var loading: Boolean = false

    /**
     * Replaced by every bindCategories call, so it holds the grid adapter of the last categories
     * row set up.
     */
    private var categoriesAdapter: CategoriesAdapter? = null
    /**
     * This field and the other ProductListAdapter fields below are reassigned on every bind of
     * their row. They stay null until that row is first bound, which makes the matching notify
     * call a no-op until then.
     */
    private var offersAdapter: ProductListAdapter? = null
    private var buyAgainAdapter: ProductListAdapter? = null
    private var favouritesAdapter: ProductListAdapter? = null
    private var recommendedAdapter: ProductListAdapter? = null
    /**
     * Set once per brands holder in bindBrandsViewHolder.
     */
    private var brandsAdapter: BrandsAdapter? = null
    private var pickedForYouAdapter: ProductListAdapter? = null

    // Store heights for animation
    private var collapsedHeight = 0
    /**
     * Pixel heights of the categories grid when collapsed and when showing all rows.
     * bindCategories writes them and each animation frame reads them, so with several categories
     * rows the last one set up wins.
     */
    private var expandedHeight = 0
    /**
     * Null until the first categories bind copies the style's flag. After that it changes only
     * through updateCategoriesToggle, so a newly created categories holder keeps the user's last
     * choice instead of the style default.
     */
    private var categoriesExpanded: Boolean? = null

    // ========================== VIEWHOLDERS ==========================

    inner class SectionHeaderViewHolder(val itemSectionHeaderBinding: ItemSectionHeaderBinding) : RecyclerView.ViewHolder(itemSectionHeaderBinding.root)
    inner class BrandsViewHolder(val itemStoreBrandsBinding: ItemStoreBrandsBinding) : RecyclerView.ViewHolder(itemStoreBrandsBinding.root)
    inner class CategoriesViewHolder(val itemStoreCategoriesBinding: ItemStoreCategoriesBinding) : RecyclerView.ViewHolder(itemStoreCategoriesBinding.root)
    inner class BannerViewHolder(val itemStoreBannersBinding: ItemStoreBannersBinding) : RecyclerView.ViewHolder(itemStoreBannersBinding.root)
    inner class ProductsViewHolder(val itemStoreProductsBinding: ItemStoreProductsBinding) : RecyclerView.ViewHolder(itemStoreProductsBinding.root)

    /**
     * Drives banner auto-rotation. Each selected page schedules a move to the next page 10 seconds
     * later on the adapter's handler, and each settled scroll reports the visible banner through
     * onBannerViewedListener.
     */
    class BannerPageChangeListener(
        private val item: StoreItem,
        private val adapter: StoreAdapter,
        private val binding: ItemStoreBannersBinding
    ) : ViewPager2.OnPageChangeCallback() {
        /**
         * Page last set by the timer; -1 means none yet, so the first idle report always flags a
         * change.
         */
        private var lastPage = -1

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            Logger.debug("Position: $position // Items size: ${(item as StoreItem.BannersItem).banners.size}")
            // Wraps the last page back to the first: with 3 banners, selecting 0 schedules 1 and
            // selecting 2 schedules 0.
            val nextPage = if (position != (item as StoreItem.BannersItem).banners.size - 1) {
                position + 1
            } else {
                0
            }
            val runnable = Runnable { setCurrentPage(binding, nextPage, this) }
            // Every selection, including one made by the timer itself, posts another delayed move,
            // which keeps the rotation going without a repeating timer.
            adapter.handler.postDelayed(runnable, 10 * DateUtils.SECOND_IN_MILLIS)
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                val position = binding.pager.currentItem
                // Reads the banner at the pager's settled page. changeBanner is true when the
                // pager settled anywhere other than where the timer last moved it.
                val banner = (item as StoreItem.BannersItem).banners[position]
                adapter.onBannerViewedListener(banner, position, lastPage != position)
            }
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                // Starting a drag removes messages with code 0 from the handler, which every row
                // of this adapter shares.
                adapter.handler.removeMessages(0)
            }
        }

        /**
         * Example: the timer moves to page 1 and sets lastPage to 1, so the following idle report
         * passes false; a user swipe to page 2 then passes true.
         */
        private fun setCurrentPage(binding: ItemStoreBannersBinding, nextPage: Int, listener: BannerPageChangeListener) {
            binding.pager.currentItem = nextPage
            lastPage = nextPage
        }
    }

    /**
     * Adds the same spacing on all four sides of each cell, so neighbouring cells end up two
     * spacings apart: 8 dp gives 16 dp between cells and 8 dp at the outer edge.
     */
    class SpacingItemDecoration(
        private val spacing: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.set(spacing, spacing, spacing, spacing)
        }
    }

    // ========================== ADAPTER METHODS ==========================

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View types double as the section order used by insertOrUpdateItem. 1 is brands, 2 is
        // banners and 4 is categories. 0 and the odd values from 3 to 13 are headers, and the even
        // values from 6 to 14 are product rows. Any other value throws.
        return when (viewType) {
            2 -> {
                val binding = ItemStoreBannersBinding.inflate(inflater, parent, false)
                // These colours are set only at creation, since nothing in the bind path changes
                // them.
                binding.container.setBackgroundResource(R.color.white_color)
                binding.tabLayout.setBackgroundResource(R.color.white_color)
                BannerViewHolder(binding)
            }
            4 -> {
                val binding = ItemStoreCategoriesBinding.inflate(inflater, parent, false)
                CategoriesViewHolder(binding)
            }
            1 -> {
                val binding = ItemStoreBrandsBinding.inflate(inflater, parent, false)
                BrandsViewHolder(binding)
            }
            0, 3, 5, 7, 9, 11, 13 -> {
                val binding = ItemSectionHeaderBinding.inflate(inflater, parent, false)
                SectionHeaderViewHolder(binding)
            }
            6, 8, 10, 12, 14 -> {
                val binding = ItemStoreProductsBinding.inflate(inflater, parent, false)
                ProductsViewHolder(binding)
            }
            else -> throw IllegalArgumentException(
                "$viewType view type is not supported!. Check sa.pellario.store.presentation.StoreItemType"
            )
        }
    }

    override fun getItemCount(): Int = data.size

    /**
     * Each item supplies its own view type, which decides the holder created above.
     */
    override fun getItemViewType(position: Int): Int = data[position].viewType()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        // Holder and item must agree. A holder paired with an item kind its branch does not accept
        // falls to the else branch and throws.
        when {
            holder is BannerViewHolder && item is StoreItem.BannersItem -> {
                bindBannersViewHolder(holder, position, item)
            }
            holder is BrandsViewHolder && item is StoreItem.BrandsItem -> {
                bindBrandsViewHolder(holder, item)
            }
            holder is CategoriesViewHolder && item is StoreItem.CategoriesItem -> {
                bindCategoriesViewHolder(holder, position, item)
            }
            // Five product item kinds share one holder layout and are told apart inside
            // bindProductsViewHolder.
            holder is ProductsViewHolder && (item is StoreItem.RecommendedItem || item is StoreItem.OffersItem || item is StoreItem.BuyAgainItem || item is StoreItem.FavouritesItem || item is StoreItem.PickedForYouItem) -> {
                bindProductsViewHolder(holder, item)
            }
            holder is SectionHeaderViewHolder && item is StoreItem.MoreOffersItem -> {
                bindMoreOffersViewHolder(holder, item)
            }
            holder is SectionHeaderViewHolder && item is StoreItem.PreviousOrdersHeaderItem -> {
                bindPreviousOrdersHeaderViewHolder(holder, item)
            }
            holder is SectionHeaderViewHolder && item is StoreItem.FavouritesHeaderItem -> {
                bindFavouritesHeaderViewHolder(holder, item)
            }
            holder is SectionHeaderViewHolder && item is StoreItem.SuggestedHeaderItem -> {
                bindSuggestedHeaderViewHolder(holder, item)
            }
            holder is SectionHeaderViewHolder && item is StoreItem.BrandsHeaderItem -> {
                bindBrandsHeaderViewHolder(holder, item)
            }
            holder is SectionHeaderViewHolder && item is StoreItem.CategoriesHeaderItem -> {
                bindCategoriesHeaderViewHolder(holder, item)
            }
            holder is SectionHeaderViewHolder && item is StoreItem.RecommendedHeaderItem -> {
                bindRecommendedHeaderViewHolder(holder, item)
            }
            else -> {
                throw IllegalArgumentException("Store item type is not supported")
            }
        }
    }

    // ========================== BIND METHODS ==========================

    private fun bindBannersViewHolder(holder: BannerViewHolder, position: Int, item: StoreItem.BannersItem) {
        val binding = holder.itemStoreBannersBinding

        // Bottom padding depends on the row's position and banner count. A first row with one
        // banner gets 0 dp, a first row with more gets 4 dp, a second row with one banner gets 2
        // dp and any other case gets 14 dp.
        val paddingBottom = when {
            position == 0 && item.banners.size <= 1 -> 0.dpToPx()
            position == 0 -> 4.dpToPx()
            position == 1 && item.banners.size <= 1 -> 2.dpToPx()
            else -> 14.dpToPx()
        }

        binding.root.setPadding(
            0,
            8.dpToPx(),
            0,
            paddingBottom
        )

        // Setup runs only while the pager has no adapter, so a rebound holder keeps the banners,
        // timer and page listener it got first; only the padding is reapplied.
        if (binding.pager.adapter == null) {
            binding.pager.adapter = BannersAdapter(item.banners, onBannerClickListener)
            if (item.banners.isNotEmpty())
                // The first banner is reported as seen right away with changeBanner false, since
                // no scroll has happened yet.
                onBannerViewedListener.invoke(item.banners[0], 0, false)

            if (item.banners.size > 1) {
                // This first move steps one page forward from the current one without wrapping.
                // Once the page changes, BannerPageChangeListener schedules every later move.
                val runnable = Runnable { advanceBanner(binding) }

                handler.postDelayed(runnable, 10 * DateUtils.SECOND_IN_MILLIS)
                binding.pager.registerOnPageChangeCallback(BannerPageChangeListener(item, this, binding))

                binding.tabLayout.visibility = View.VISIBLE
                // The mediator adds one tab per page, and configureTab makes each tab
                // non-clickable, so the tab strip only marks the current page.
                TabLayoutMediator(binding.tabLayout, binding.pager) { tab, position -> configureTab(tab, position) }.attach()
            } else {
                // With one banner or none there is no rotation, no page listener and no indicator.
                binding.tabLayout.visibility = View.GONE
            }
        }
    }

    private fun bindBrandsViewHolder(holder: BrandsViewHolder, item: StoreItem.BrandsItem) {
        val binding = holder.itemStoreBrandsBinding

        // Configured once per holder. The brand list is copied, so the nested adapter does not
        // share the item's list.
        if (binding.brandsRecycler.adapter == null) {
            binding.brandsRecycler.isNestedScrollingEnabled = false
            binding.brandsRecycler.setHasFixedSize(true)

            val adapter = BrandsAdapter(item.expanded, item.brands.toMutableList(), onBrandsItemClickListener)
            brandsAdapter = adapter
            binding.brandsRecycler.adapter = adapter
        }
    }

    private fun bindCategoriesViewHolder(holder: CategoriesViewHolder, position: Int, item: StoreItem.CategoriesItem) {
        val categories = item.categories
        val style = item.style
        val title = item.title
        val binding = holder.itemStoreCategoriesBinding
        // True when there are more categories than the collapsed grid shows. It drives the padding
        // here and the more button in bindCategories.
        val hasMore = categories.size > style.numberOfCollapsedCategories

        val paddingTop = if (position == 0) 8.dpToPx() else 0.dpToPx()
        // Example: a first-position grid with a more button gets 8 dp top and 8 dp bottom; at
        // position 1 without one it gets 0 dp top and 10 dp bottom.
        val paddingBottom = when {
            position == 0 && hasMore -> 8.dpToPx()
            position == 0 -> 0.dpToPx()
            position == 1 && hasMore -> 18.dpToPx()
            else -> 10.dpToPx()
        }

        binding.root.setPadding(0, paddingTop, 0, paddingBottom)

        // The grid, heights and toggle are built only on the holder's first bind; later binds
        // update only the padding.
        if (binding.categoriesRecycler.adapter == null) {
            binding.categoriesRecycler.isNestedScrollingEnabled = false
            // Touches are not split across children, so two category cells cannot be pressed at
            // the same time.
            binding.categoriesRecycler.setMotionEventSplittingEnabled(false)
            bindCategories(categories.toMutableList(), binding, style, title)
        }
    }

    private fun bindProductsViewHolder(holder: ProductsViewHolder, item: StoreItem) {
        val binding = holder.itemStoreProductsBinding

        // The guard keeps decorations from piling up. addItemDecoration appends, so a second call
        // on a rebind would double the gaps.
        if (binding.productsRecycler.adapter == null) {
            binding.productsRecycler.isNestedScrollingEnabled = false
            binding.productsRecycler.setHasFixedSize(true)

            // A global flag picks the layout: a horizontal carousel with side gaps only, or a
            // two-span grid decoration that leaves the layout manager as it is.
            if (AppController.isHorizontalProductList) {
                binding.productsRecycler.addItemDecoration(GridSpacingItemDecoration(
                    left = 4.dpToPx(),
                    top = 0.dpToPx(),
                    right = 4.dpToPx(),
                    bottom = 0.dpToPx()
                ))
                binding.productsRecycler.layoutManager = ProductCarouselLayoutManager(binding.root.context)
            } else {
                binding.productsRecycler.addItemDecoration(GridSpacingItemDecoration(
                    spanCount = 2,
                    left = 4.dpToPx(),
                    top = 4.dpToPx(),
                    right = 4.dpToPx(),
                    bottom = 4.dpToPx()
                ))
            }
        }

            // Runs on every bind, outside the guard. A fresh ProductListAdapter replaces the
            // nested one and the matching field, so the notify methods always reach the adapter of
            // the last bound row of that kind.
            when (item) {
                is StoreItem.OffersItem -> {
                    // Each row passes its own section label to AppStateUtils to build the filter
                    // handed to its adapter.
                    val filter = AppStateUtils.getScreenNameType(1, "", null, "offers", null)
                    offersAdapter = ProductListAdapter(binding.root.context, filter, null, false, item.store, productActions).apply {
                        submitList(item.products)
                    }
                    binding.productsRecycler.adapter = offersAdapter
                }
                is StoreItem.BuyAgainItem -> {
                    val filter = AppStateUtils.getScreenNameType(1, "", null, "buy again", null)

                    buyAgainAdapter = ProductListAdapter(binding.root.context, filter, null, false, item.store, productActions).apply {
                        // Buy-again and favourites submit a copy because the update methods below
                        // clear and refill the item's own list in place. A separate list keeps the
                        // adapter's current list from changing under it.
                        submitList(item.products.toList())
                    }
                    binding.productsRecycler.adapter = buyAgainAdapter
                }
                is StoreItem.FavouritesItem -> {
                    val filter = AppStateUtils.getScreenNameType(1, "", null, "favorite", null)

                    favouritesAdapter = ProductListAdapter(binding.root.context, filter, null, false, item.store, productActions).apply {
                        submitList(item.products.toList())
                    }
                    binding.productsRecycler.adapter = favouritesAdapter
                }
                is StoreItem.RecommendedItem -> {
                    val filter = AppStateUtils.getScreenNameType(1, "", null, "recommended", null)

                    recommendedAdapter = ProductListAdapter(binding.root.context, filter, null, false, item.store, productActions).apply {
                        submitList(item.products)
                    }
                    binding.productsRecycler.adapter = recommendedAdapter
                }
                is StoreItem.PickedForYouItem -> {
                    // Uses the same filter shape as the other rows, with its source replaced by
                    // the recommended-products address source.
                    val filter = AppStateUtils.getScreenNameType(1, "", null, "Picked for you", null).copy(
                        source = AddressSource.RECOMMENDED_PRODUCTS.value
                    )

                    pickedForYouAdapter = ProductListAdapter(binding.root.context, filter, null, false, item.store, productActions).apply {
                        submitList(item.products)
                    }
                    binding.productsRecycler.adapter = pickedForYouAdapter
                }
                else -> throw IllegalArgumentException("It must be on the following: StoreItem.OfferProducts or StoreItem.StoreProducts")
            }
    }

    private fun bindMoreOffersViewHolder(holder: SectionHeaderViewHolder, item: StoreItem.MoreOffersItem) {
        val binding = holder.itemSectionHeaderBinding
        // The outline colour comes from the item's store, so it is reapplied on every bind along
        // with a fresh click listener.
        binding.btnMore.customize(mainStyle = item.store.outlineButtonTextColor)

        binding.btnMore.setOnClickListener {
            // This header passes no category list.
            onMoreOffersClickListener.invoke(item.category, null)
        }
    }

    private fun bindPreviousOrdersHeaderViewHolder(holder: SectionHeaderViewHolder, item: StoreItem.PreviousOrdersHeaderItem) {
        val binding = holder.itemSectionHeaderBinding
        binding.btnMore.customize(mainStyle = item.store.outlineButtonTextColor)

        // The title and click target are set on every bind. The pool reuses a holder only within
        // its own view type, so each header kind always gets the same text.
        binding.title.text = binding.root.getString(R.string.previous_order_item)

        binding.btnMore.setOnClickListener {
            onMoreBuyAgainClicked.invoke()
        }
    }

    private fun bindFavouritesHeaderViewHolder(holder: SectionHeaderViewHolder, item: StoreItem.FavouritesHeaderItem) {
        val binding = holder.itemSectionHeaderBinding
        binding.btnMore.customize(mainStyle = item.store.outlineButtonTextColor)

        binding.title.text = binding.root.getString(R.string.favourite)

        binding.btnMore.setOnClickListener {
            onMoreFavouriteClicked.invoke()
        }
    }

    private fun bindSuggestedHeaderViewHolder(holder: SectionHeaderViewHolder, item: StoreItem.SuggestedHeaderItem) {
        val binding = holder.itemSectionHeaderBinding
        // Views hidden by this binder and the next two are never shown again by any other binder.
        // That holds because a holder is reused only for items of its own view type.
        binding.btnMore.setVisibility(View.GONE)

        binding.title.text = binding.root.getString(R.string.suggest_products)
    }

    private fun bindBrandsHeaderViewHolder(holder: SectionHeaderViewHolder, item: StoreItem.BrandsHeaderItem) {
        val binding = holder.itemSectionHeaderBinding
        binding.btnMore.setVisibility(View.GONE)

        binding.divider.visibility = View.GONE
        binding.title.text = binding.root.getString(R.string.brands_section)
    }

    private fun bindCategoriesHeaderViewHolder(holder: SectionHeaderViewHolder, item: StoreItem.CategoriesHeaderItem) {
        val binding = holder.itemSectionHeaderBinding
        binding.btnMore.setVisibility(View.GONE)

        binding.divider.visibility = View.GONE
        binding.divider.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.charcoal))
        binding.header.setBackgroundColor(ContextCompat.getColor(binding.root.context, R.color.charcoal))
        binding.title.text = binding.root.getString(R.string.store_categories_section)
    }

    private fun bindRecommendedHeaderViewHolder(holder: SectionHeaderViewHolder, item: StoreItem.RecommendedHeaderItem) {
        val binding = holder.itemSectionHeaderBinding
        binding.btnMore.customize(mainStyle = item.store.outlineButtonTextColor)

        binding.btnMore.setOnClickListener {
            onMoreRecommendedProductsClickListener.invoke()
        }

        binding.title.text = binding.root.getString(R.string.store_recommended_products_section)
    }

    // ========================== HELPER METHODS ==========================

    private fun bindCategories(
        categories: List<StoreCategoryEntity>,
        binding: ItemStoreCategoriesBinding,
        style: CategoryStyleEntity,
        title: String
    ) {

        // The grid has at least three columns: a style value of 2 gives 3 and a value of 5 gives
        // 5.
        val columnCount = if (style.categoriesNumberPerRow >= 3) style.categoriesNumberPerRow else 3
        categoriesAdapter = CategoriesAdapter(categories.toMutableList(), onCategoryItemClickListener)

        // Cells are treated as squares whose side is the screen width, less a 16 dp margin, split
        // over the columns; each row's height equals that side. Example: a 1080 px screen, a 48 px
        // margin and 4 columns give 258 px.
        val categoryWidth = (binding.root.context.screenWidth - 16.dpToPx()) / columnCount
        // Example: 10 categories in 4 columns need ceil(2.5) = 3 rows, and showing 8 collapsed
        // gives collapsedRows 2. If the collapsed count is 10 or more, the collapsed grid keeps
        // all 3 rows.
        val totalRows = ceil(categories.size / columnCount.toDouble()).toInt()
        val collapsedRows = if (categories.size > style.numberOfCollapsedCategories)
            ceil(style.numberOfCollapsedCategories / columnCount.toDouble()).toInt()
        else
            totalRows

        // Continuing the example, the collapsed height is 2 × 258 = 516 px and the expanded height
        // is 3 × 258 = 774 px.
        collapsedHeight = collapsedRows * categoryWidth
        expandedHeight = totalRows * categoryWidth

        binding.categoriesRecycler.layoutManager = GridLayoutManager(binding.root.context, columnCount)
        binding.categoriesRecycler.adapter = categoriesAdapter

        binding.categoriesRecycler.clipChildren = false
        binding.categoriesRecycler.addItemDecoration(SpacingItemDecoration(8.dpToPx()))

        // The style seeds the state only once per adapter; a value of 1 means start expanded.
        if (categoriesExpanded == null)
            categoriesExpanded = style.categorySectionExpanded == 1

        // Applying the state also runs the animation, so even the first bind animates over 375 ms
        // to the stored height.
        updateCategoriesToggle(binding, categoriesExpanded ?: false, categories.size)
        binding.moreCategoriesBtn.visibility = if (categories.size > style.numberOfCollapsedCategories) View.VISIBLE else View.GONE

        binding.moreCategoriesBtn.setOnDebounceClickListener {
            // Analytics receive the state being switched to, logged before the toggle flips it.
            AddressAnalytics.getInstance().logCategoriesToggle(!(categoriesExpanded ?: false), title)
            updateCategoriesToggle(binding, !(categoriesExpanded ?: false), categories.size)
        }
    }

    /**
     * Animates the grid height between the two stored heights and updates the button. Expanding
     * runs the factor from 0 to 1 and collapsing runs it from 1 to 0.
     */
    private fun updateCategoriesToggle(binding: ItemStoreCategoriesBinding, expanded: Boolean, categoryCount: Int) {
        val duration = getAnimationDuration()
        val interpolator = AccelerateDecelerateInterpolator()

        val animator = if (expanded) {
            ValueAnimator.ofFloat(0f, 1f)
        } else {
            ValueAnimator.ofFloat(1f, 0f)
        }

        animator.addUpdateListener { valueAnimator ->
            val factor = valueAnimator.animatedValue as Float

            // A zero height, which comes from an empty list or a collapsed count of 0, leaves the
            // current height untouched instead of animating toward zero.
            if (expandedHeight > 0 && collapsedHeight > 0) {
                // Example: halfway through expanding, 516 + (774 - 516) × 0.5 = 645 px.
                val height = collapsedHeight + (expandedHeight - collapsedHeight) * factor
                binding.categoriesRecycler.layoutParams.height = height.toInt()
            }

            binding.categoriesRecycler.requestLayout()
        }

        animator.duration = duration
        animator.interpolator = interpolator
        animator.start()

        val text = if (expanded) {
            binding.root.getString(R.string.less)
        } else {
            // The collapsed text is the more string followed by the total category count in
            // parentheses, not the hidden count.
            binding.root.getString(R.string.more) + " (" + categoryCount + ")"
        }

        binding.moreCategoriesBtn.text = text
        binding.moreCategoriesBtn.icon = if (expanded) {
            ContextCompat.getDrawable(binding.root.context, R.drawable.ic_chevron_up)
        } else {
            ContextCompat.getDrawable(binding.root.context, R.drawable.ic_chevron_down)
        }

        // The state is stored as soon as the animation starts. A second tap mid-animation
        // therefore toggles from the new state and starts a competing animator.
        categoriesExpanded = expanded
    }

    /**
     * Each expand or collapse runs for 375 ms.
     */
    private fun getAnimationDuration(): Long = 375L

    private fun advanceBanner(binding: ItemStoreBannersBinding) {
        // Steps one page forward without wrapping; it is used only for the first timed move of a
        // banner row.
        binding.pager.currentItem = binding.pager.currentItem + 1
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.view.isClickable = false
    }

    // ========================== PUBLIC METHODS ==========================

    fun getItems(): List<StoreItem> = data

    fun setLoading(value: Boolean) {
        loading = value
    }

    /**
     * Forwards to the nested adapter of the last bound offers row. position indexes that row's
     * product list, and the call does nothing before the row is bound.
     */
    fun notifyOffersChanged(position: Int) {
        offersAdapter?.notifyItemChanged(position)
    }

    /**
     * Same forwarding, for the buy-again row.
     */
    fun notifyBuyAgainChanged(position: Int) {
        buyAgainAdapter?.notifyItemChanged(position)
    }

    /**
     * Same forwarding, for the favourites row.
     */
    fun notifyFavouritesChanged(position: Int) {
        favouritesAdapter?.notifyItemChanged(position)
    }

    /**
     * Same forwarding, for the recommended row.
     */
    fun notifyRecommendedChanged(position: Int) {
        recommendedAdapter?.notifyItemChanged(position)
    }

    fun onCategoryChanged(category: StoreCategoryEntity) {
    }

    // Keeps the list ordered by view type; an item whose view type is already present replaces it
    fun insertOrUpdateItem(item: StoreItem) {
        // Finds the first item whose view type is not smaller than the new one. Example: with
        // types [0, 2, 4, 9, 10], a new 6 gives index 3 and is inserted before 9; a new 4 gives
        // index 2 and replaces that item; a new 12 finds none and is appended.
        var viewTypesFirstIndex = data.indexOfFirst { item.viewType() <= it.viewType() }
        if (viewTypesFirstIndex == -1) {
            viewTypesFirstIndex = data.size
        }

        // Checking against data.size first avoids reading past the end when appending.
        if (viewTypesFirstIndex != data.size && item.viewType() == data[viewTypesFirstIndex].viewType()) {
            data[viewTypesFirstIndex] = item
            notifyItemChanged(viewTypesFirstIndex)
        } else {
            data.add(viewTypesFirstIndex, item)
            notifyItemInserted(viewTypesFirstIndex)
        }
    }

    fun updateBuyAgainProducts(
        oldStoreObject: Store,
        store: StoreEntity,
        products: List<Product>?
    ) {
        // 9 and 10 are the buy-again header and row. When items arrive through insertOrUpdateItem,
        // the list is sorted with at most one item per type, so the two sit next to each other.
        val headerIndex = data.indexOfFirst { it.viewType() == 9 }
        val itemIndex = data.indexOfFirst { it.viewType() == 10 }
        // Only a complete pair counts. With just one present, empty products leave it in place,
        // and non-empty products go through insertOrUpdateItem, which replaces the lone item.
        val hasRequiredItems = headerIndex != -1 && itemIndex != -1

        if (products.isNullOrEmpty()) {
            if (hasRequiredItems) {
                // The row is removed before its header. It sits after the header, so removing it
                // first keeps headerIndex valid, and one range notification covers both.
                data.removeAt(itemIndex)
                data.removeAt(headerIndex)
                notifyItemRangeRemoved(headerIndex, 2)
            }
        } else {
            if (hasRequiredItems) {
                // Update existing items
                (data[itemIndex] as? StoreItem.BuyAgainItem)?.let { buyAgainItem ->
                    buyAgainItem.products.clear()
                    // The item's list is refilled in place and the outer adapter is not notified;
                    // the visible row changes only through submitList on the nested adapter.
                    buyAgainItem.products.addAll(products)
                }

                // Update adapter data
                buyAgainAdapter?.submitList(products)
            } else {
                // Add new items
                insertOrUpdateItem(
                    StoreItem.PreviousOrdersHeaderItem(store)
                )
                // The header is inserted first. Each call places its item in sorted position and
                // sends its own insert notification. The row keeps the older Store model, while
                // the header takes the StoreEntity.
                insertOrUpdateItem(
                    StoreItem.BuyAgainItem(oldStoreObject, products.toMutableList())
                )
            }
        }
    }

    fun updateFavouritesProducts(
        oldStoreObject: Store,
        store: StoreEntity,
        products: List<Product>?
    ) {
        // Same flow as updateBuyAgainProducts, using 11 and 12 for the favourites header and row.
        val headerIndex = data.indexOfFirst { it.viewType() == 11 }
        val itemIndex = data.indexOfFirst { it.viewType() == 12 }
        val hasRequiredItems = headerIndex != -1 && itemIndex != -1

        if (products.isNullOrEmpty()) {
            if (hasRequiredItems) {
                data.removeAt(itemIndex)
                data.removeAt(headerIndex)
                notifyItemRangeRemoved(headerIndex, 2)
            }
        } else {
            if (hasRequiredItems) {
                // Update existing items
                (data[itemIndex] as? StoreItem.FavouritesItem)?.let { favItem ->
                    favItem.products.clear()
                    // As with buy-again, the favourites row refreshes only through its nested
                    // adapter, which was given a copy of this list.
                    favItem.products.addAll(products)
                }

                // Update adapter data
                favouritesAdapter?.submitList(products)
            } else {
                // Add new items
                insertOrUpdateItem(
                    StoreItem.FavouritesHeaderItem(store)
                )
                insertOrUpdateItem(
                    StoreItem.FavouritesItem(oldStoreObject, products.toMutableList())
                )
            }
        }
    }
}
