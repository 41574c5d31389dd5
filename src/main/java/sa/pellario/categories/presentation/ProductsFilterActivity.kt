/*
 * Runs the filter screen for one category, where the user picks brand and type options and an
 * ascending or descending price sort. The category and section ids from the intent key a shared
 * cache in CategoriesFragment, and any earlier choice stored there is restored into the sort chips
 * and the two adapters. The view model loads the brand and type options, and two LiveData
 * observers fill the lists from them. Each change to a selection or to the sort sends a fresh
 * FilterRequest to selectFilterOption. Apply writes the choice back to the cache, calls
 * applyFilter and returns it as RESULT_OK extras; reset clears the cache entry and every
 * selection.
 */
package sa.pellario.categories.presentation

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import custom.ui.components.CTextView
import dagger.hilt.android.AndroidEntryPoint
import sa.pellario.categories.presentation.FilterItem
import sa.pellario.categories.presentation.FilterSelection
import requests.FilterRequest
import sa.pellario.categories.presentation.AppScreen
import utils.ActivationKeys
import utils.AppStateUtils

/**
 * Filter screen for a category: brands, types and price sort.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ProductsFilterActivity : Hilt_ProductsFilterActivity() {
    /**
     * Sort flags for the two chips; the toggles and the restore step keep them mutually exclusive,
     * so at most one is true and both false means no sort.
     */
    private var sortAscending: Boolean = false
    private var sortDescending: Boolean = false
    private var typesAdapter: TypeFilterAdapter? = null
    private var brandsAdapter: BrandFilterAdapter? = null
    /**
     * Color for unselected chip text and icons, read from R.color.black in initFromIntent.
     */
    private var grayColor: Int = 0
    /**
     * Color for the selected chip, parsed from the primary color string; Color.parseColor throws
     * on a string it cannot parse.
     */
    private var accentColor: Int = 0
    private val sdkVersion: Int = Build.VERSION.SDK_INT
    /**
     * The "" start value is overwritten in initFromIntent and becomes null when the extra is
     * absent; it is the key into CategoriesFragment.cache.
     */
    private var categoryId: String? = ""
    private var sectionId: String? = ""
    /**
     * Start lists handed to the adapters before the view model has delivered any options.
     */
    private val brandItems: ArrayList<FilterItem> = ArrayList()
    private val typeItems: ArrayList<FilterItem> = ArrayList()

    val viewModel: FilterCategoriesViewModel by viewModels()

    /**
     * Screen name passed in by the caller; when it is null, requests fall back to
     * AppScreen.CATEGORY.screen.
     */
    private val viewedFrom: String? by lazy {
        intent.extras?.getString("Viewed From")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppController.applyLocale(this)
        // The layout must be set before initFromIntent and setupAdapters, because both look up
        // views with findViewById.
        DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_products_filter)
        initFromIntent()
        setupAdapters()
        setClickListeners()
    }

    /**
     * Sets the enter and exit animation pair each time the screen pauses, including when finish()
     * closes it.
     */
    override fun onPause() {
        super.onPause()
        overridePendingTransition(R.anim.stay, R.anim.slide_in_from_top)
    }

    private fun initFromIntent() {
        grayColor = ContextCompat.getColor(this, R.color.black)
        accentColor = Color.parseColor(AppController.primaryCounter.primaryColor())
        categoryId = intent.extras?.getString(ActivationKeys.CATEGORY_ID_EXTRA)
        sectionId = intent.extras?.getString(ActivationKeys.SECTION_ID_EXTRA)

        // The saved sort order is read from the cache entry of this category and compared ignoring
        // case.
        val currentSortOrder = CategoriesFragment.cache[categoryId]?.sortOrder
        if (currentSortOrder?.equals("asc", true) == true) {
            findViewById<RelativeLayout>(R.id.RL_Descending_Btn).performClick()
        } else if (CategoriesFragment.cache[categoryId]?.sortOrder?.equals("desc", true) == true) {
            findViewById<RelativeLayout>(R.id.RL_Price_High_Btn).performClick()
        }

        // The observers are registered during onCreate, but LiveData only delivers values once the
        // activity is started, and by then setupAdapters has created both adapters.
        viewModel.getBrands().observe(this, createBrandsObserver())
        viewModel.getTypes().observe(this, createTypesObserver())
    }

    private fun setupAdapters() {
        // These stay empty when nothing is cached for this category, so both adapters then start
        // with no selection.
        var cachedSelectedTypes = ArrayList<String>()
        var cachedSelectedBrands = ArrayList<String>()
        if (CategoriesFragment.cache[categoryId] != null) {
            cachedSelectedBrands = CategoriesFragment.cache[categoryId]?.brands ?: ArrayList()
            cachedSelectedTypes = CategoriesFragment.cache[categoryId]?.types ?: ArrayList()
            val sortOrder = CategoriesFragment.cache[categoryId]?.sortOrder
            // Restore the saved sort chip
            if (sortOrder?.isEmpty() == false) {
                if (sortOrder == "asc") {
                    sortAscending = true
                    sortDescending = false
                    findViewById<CTextView>(R.id.tv_asc).setTextColor(accentColor)
                    findViewById<CTextView>(R.id.tv_price_asc).setTextColor(accentColor)
                    findViewById<CTextView>(R.id.tv_up).setTextColor(accentColor)
                    findViewById<ImageView>(R.id.img_up).setColorFilter(accentColor)
                    findViewById<CTextView>(R.id.tv_price_high).setTextColor(grayColor)
                    findViewById<CTextView>(R.id.tv_descending_type).setTextColor(grayColor)
                    findViewById<CTextView>(R.id.tv_desc).setTextColor(grayColor)
                    findViewById<ImageView>(R.id.img_down).setColorFilter(grayColor)
                    setTagSelected(findViewById(R.id.RL_Descending_Btn), true)
                    setTagSelected(findViewById(R.id.RL_Price_High_Btn), false)
                } else {
                    sortDescending = true
                    sortAscending = false
                    findViewById<CTextView>(R.id.tv_price_high).setTextColor(accentColor)
                    findViewById<CTextView>(R.id.tv_descending_type).setTextColor(accentColor)
                    findViewById<CTextView>(R.id.tv_desc).setTextColor(accentColor)
                    findViewById<ImageView>(R.id.img_down).setColorFilter(accentColor)
                    findViewById<CTextView>(R.id.tv_asc).setTextColor(grayColor)
                    findViewById<CTextView>(R.id.tv_price_asc).setTextColor(grayColor)
                    findViewById<CTextView>(R.id.tv_up).setTextColor(grayColor)
                    findViewById<ImageView>(R.id.img_up).setColorFilter(grayColor)
                    setTagSelected(findViewById(R.id.RL_Descending_Btn), false)
                    setTagSelected(findViewById(R.id.RL_Price_High_Btn), true)
                }
            }
        }

        // Each adapter calls reloadFilters when its selection changes, so the view model gets a
        // new request that already holds the new selection.
        typesAdapter = TypeFilterAdapter(
            this@ProductsFilterActivity,
            typeItems,
            cachedSelectedTypes,
            onSelectionChanged = { reloadFilters() }
        )
        brandsAdapter = BrandFilterAdapter(
            this@ProductsFilterActivity,
            brandItems,
            cachedSelectedBrands,
            onSelectionChanged = { reloadFilters() }
        )
        findViewById<RecyclerView>(R.id.rv_Type_Filters).adapter = typesAdapter
        findViewById<RecyclerView>(R.id.rv_Brand_Filters).adapter = brandsAdapter

        // Starts loading the options for the brand and type lists. Missing ids are sent as empty
        // strings, and currentStore!! throws if no store is set.
        viewModel.loadFilters(
            parentCategory = sectionId ?: "",
            categoryId = categoryId ?: "",
            storeId = AppController.currentStore!!.storeId,
            screen = viewedFrom ?: AppScreen.CATEGORY.screen
        )
    }

    /**
     * Filter request with the displayed filter options and the currently selected ones.
     */
    fun buildFilterRequest(): FilterRequest {
        // The !! checks throw if either id extra was missing, unlike loadFilters, which sends ""
        // in that case.
        val sourceValue = viewedFrom ?: AppScreen.CATEGORY.screen
        val sectionForRequest = sectionId!!
        val categoryForRequest = categoryId!!
        val storeForRequest = AppController.currentStore!!.storeId

        // Holds every option shown. Brand and type ids appear only when their list is non-empty,
        // while sort always lists both directions. The LinkedHashMap keeps the key order brands,
        // types, sort, and a null item id throws.
        val dynamicFiltersLocal = LinkedHashMap<String, List<String>>()
        brandsAdapter?.items?.takeIf { it.isNotEmpty() }?.let { list ->
            dynamicFiltersLocal["brands"] = list.map { it.id!! }.toList()
        }
        typesAdapter?.items?.takeIf { it.isNotEmpty() }?.let { list ->
            dynamicFiltersLocal["types"] = list.map { it.id!! }.toList()
        }
        dynamicFiltersLocal["sort"] = listOf("asc", "desc")

        // Holds only what is chosen. With brands A and B shown, B picked and ascending on, the
        // maps are {brands:[A,B], sort:[asc,desc]} and {brands:[B], sort:[asc]}.
        val selectedFiltersLocal = LinkedHashMap<String, List<String>>()
        // Ascending is checked first, but the flags are never both true, so the order does not
        // change the result.
        val sortValue = when {
            sortAscending -> "asc"
            sortDescending -> "desc"
            else -> null
        }
        brandsAdapter?.getSelectedIds()?.takeIf { it.isNotEmpty() }?.let {
            selectedFiltersLocal["brands"] = it.toList()
        }
        typesAdapter?.getSelectedIds()?.takeIf { it.isNotEmpty() }?.let {
            selectedFiltersLocal["types"] = it.toList()
        }
        // With no sort chosen, the sort key is left out of the selected filters.
        if (!sortValue.isNullOrBlank()) {
            selectedFiltersLocal["sort"] = listOf(sortValue)
        }

        return FilterRequest(
            viewedFrom = sourceValue,
            sectionId = sectionForRequest,
            categoryId = categoryForRequest,
            storeId = storeForRequest,
            dynamicFilters = dynamicFiltersLocal,
            selectedFilters = selectedFiltersLocal
        )
    }

    private fun reloadFilters() {
        viewModel.selectFilterOption(buildFilterRequest())
    }

    /**
     * Both observers accept a null list, which the bind methods treat like an empty one.
     */
    private fun createBrandsObserver(): Observer<List<FilterItem>> =
        Observer { brands: List<FilterItem>? -> bindBrands(brands) }

    private fun createTypesObserver(): Observer<List<FilterItem>> =
        Observer { types: List<FilterItem>? -> bindTypes(types) }

    private fun bindBrands(brands: List<FilterItem>?) {
        // The progress bar is hidden on any emission, even an empty one, so the screen does not
        // keep loading when there are no brands.
        findViewById<ProgressBar>(R.id.pb_filters).setVisibility(View.GONE)
        // The title and list are shown only when the adapter exists and there is at least one
        // brand; otherwise both are removed from the layout with GONE.
        if (brandsAdapter != null && !brands.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_Brand_Filter_Title).setVisibility(View.VISIBLE)
            findViewById<RecyclerView>(R.id.rv_Brand_Filters).setVisibility(View.VISIBLE)
            brandsAdapter?.setItems(brands as ArrayList<FilterItem>)
        } else {
            findViewById<TextView>(R.id.tv_Brand_Filter_Title).setVisibility(View.GONE)
            findViewById<RecyclerView>(R.id.rv_Brand_Filters).setVisibility(View.GONE)
        }
    }

    /**
     * Works like bindBrands, but on the type title, the type list and the type adapter.
     */
    private fun bindTypes(types: List<FilterItem>?) {
        findViewById<ProgressBar>(R.id.pb_filters).setVisibility(View.GONE)
        if (typesAdapter != null && !types.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_Type_Filter_Title).setVisibility(View.VISIBLE)
            findViewById<RecyclerView>(R.id.rv_Type_Filters).setVisibility(View.VISIBLE)
            typesAdapter?.setItems(types as ArrayList<FilterItem>)
        } else {
            findViewById<TextView>(R.id.tv_Type_Filter_Title).setVisibility(View.GONE)
            findViewById<RecyclerView>(R.id.rv_Type_Filters).setVisibility(View.GONE)
        }
    }

    private fun setClickListeners() {
        // RL_Price_High_Btn toggles descending and RL_Descending_Btn toggles ascending; the
        // restore code in setupAdapters uses the same mapping.
        findViewById<ImageView>(R.id.ic_Back).setOnClickListener(View.OnClickListener { view: View -> this.closeActivity(view) })
        findViewById<RelativeLayout>(R.id.RL_Price_High_Btn).setOnClickListener(View.OnClickListener { view: View -> this.toggleDescending(view) })
        findViewById<RelativeLayout>(R.id.RL_Descending_Btn).setOnClickListener(View.OnClickListener { view: View -> this.toggleAscending(view) })
        findViewById<Button>(R.id.btn_Filter_Apply).setOnClickListener(View.OnClickListener { view: View -> this.applyFilters(view) })
        findViewById<TextView>(R.id.tv_Reset_Results).setOnClickListener(View.OnClickListener { view: View -> this.resetFilters(view) })
    }

    private fun closeActivity(view: View) {
        finish()
    }

    /**
     * A second tap clears descending and grays only its chip. Turning it on also clears ascending
     * and grays the ascending chip, which keeps the two flags exclusive.
     */
    private fun toggleDescending(view: View) {
        if (sortDescending) {
            sortDescending = false
            findViewById<CTextView>(R.id.tv_price_high).setTextColor(grayColor)
            findViewById<CTextView>(R.id.tv_descending_type).setTextColor(grayColor)
            findViewById<CTextView>(R.id.tv_desc).setTextColor(grayColor)
            findViewById<ImageView>(R.id.img_down).setColorFilter(grayColor)
            setTagSelected(findViewById(R.id.RL_Price_High_Btn), false)
        } else {
            sortDescending = true
            sortAscending = false
            findViewById<CTextView>(R.id.tv_price_high).setTextColor(accentColor)
            findViewById<CTextView>(R.id.tv_descending_type).setTextColor(accentColor)
            findViewById<CTextView>(R.id.tv_desc).setTextColor(accentColor)
            findViewById<ImageView>(R.id.img_down).setColorFilter(accentColor)
            findViewById<CTextView>(R.id.tv_asc).setTextColor(grayColor)
            findViewById<CTextView>(R.id.tv_price_asc).setTextColor(grayColor)
            findViewById<CTextView>(R.id.tv_up).setTextColor(grayColor)
            findViewById<ImageView>(R.id.img_up).setColorFilter(grayColor)
            setTagSelected(findViewById(R.id.RL_Descending_Btn), false)
            setTagSelected(findViewById(R.id.RL_Price_High_Btn), true)
        }
        // The flags are updated before this call, so the request carries the new sort state.
        viewModel.selectFilterOption(buildFilterRequest())
    }

    /**
     * This mirrors toggleDescending. Turning ascending on clears descending, and a second tap
     * turns only ascending off.
     */
    private fun toggleAscending(view: View) {
        if (sortAscending) {
            sortAscending = false
            findViewById<CTextView>(R.id.tv_asc).setTextColor(grayColor)
            findViewById<CTextView>(R.id.tv_price_asc).setTextColor(grayColor)
            findViewById<CTextView>(R.id.tv_up).setTextColor(grayColor)
            findViewById<ImageView>(R.id.img_up).setColorFilter(grayColor)
            setTagSelected(findViewById(R.id.RL_Descending_Btn), false)
        } else {
            sortAscending = true
            sortDescending = false
            findViewById<CTextView>(R.id.tv_asc).setTextColor(accentColor)
            findViewById<CTextView>(R.id.tv_price_asc).setTextColor(accentColor)
            findViewById<CTextView>(R.id.tv_up).setTextColor(accentColor)
            findViewById<ImageView>(R.id.img_up).setColorFilter(accentColor)
            findViewById<CTextView>(R.id.tv_price_high).setTextColor(grayColor)
            findViewById<CTextView>(R.id.tv_descending_type).setTextColor(grayColor)
            findViewById<CTextView>(R.id.tv_desc).setTextColor(grayColor)
            findViewById<ImageView>(R.id.img_down).setColorFilter(grayColor)
            setTagSelected(findViewById(R.id.RL_Descending_Btn), true)
            setTagSelected(findViewById(R.id.RL_Price_High_Btn), false)
        }
        viewModel.selectFilterOption(buildFilterRequest())
    }

    private fun applyFilters(view: View) {
        // The value stays "" when no sort is chosen; the flags are exclusive, so at most one of
        // the two assignments runs.
        var sortOrder: String? = ""
        if (sortAscending) sortOrder = "asc"
        if (sortDescending) sortOrder = "desc"
        // Replaces any earlier cache entry for this category, so the next opening of this screen
        // restores exactly this choice.
        CategoriesFragment.cache[categoryId] = FilterSelection(
            chosenSectionId = sectionId ?: "",
            sortOrder = sortOrder,
            brands = brandsAdapter?.getSelectedIds() ?: ArrayList(),
            types = typesAdapter?.getSelectedIds() ?: ArrayList()
        )
        viewModel.applyFilter(buildFilterRequest())
        // The extras are read back from the cache entry just written, so the caller gets the same
        // values the cache now holds.
        val returnIntent = Intent()
        returnIntent.putExtra(
            ActivationKeys.SORT_ORDER_EXTRA,
            CategoriesFragment.cache[categoryId]?.sortOrder
        )
        returnIntent.putExtra(
            ActivationKeys.BRANDS_EXTRA,
            CategoriesFragment.cache[categoryId]?.brands
        )
        returnIntent.putExtra(
            ActivationKeys.TYPES_EXTRA,
            CategoriesFragment.cache[categoryId]?.types
        )
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Clears the cached entry, the adapter selections and both sort flags and chips. The screen
     * stays open and nothing is returned until Apply is pressed.
     */
    private fun resetFilters(view: View) {
        CategoriesFragment.cache.remove(categoryId)
        // The !! checks hold here because setupAdapters creates both adapters in onCreate, before
        // any click listener exists.
        brandsAdapter!!.clearSelection()
        typesAdapter!!.clearSelection()

        sortAscending = false
        findViewById<CTextView>(R.id.tv_asc).setTextColor(grayColor)
        findViewById<CTextView>(R.id.tv_price_asc).setTextColor(grayColor)
        findViewById<CTextView>(R.id.tv_up).setTextColor(grayColor)
        findViewById<ImageView>(R.id.img_up).setColorFilter(grayColor)
        setTagSelected(findViewById(R.id.RL_Descending_Btn), false)

        sortDescending = false
        findViewById<CTextView>(R.id.tv_price_high).setTextColor(grayColor)
        findViewById<CTextView>(R.id.tv_descending_type).setTextColor(grayColor)
        findViewById<CTextView>(R.id.tv_desc).setTextColor(grayColor)
        findViewById<ImageView>(R.id.img_down).setColorFilter(grayColor)
        setTagSelected(findViewById(R.id.RL_Price_High_Btn), false)
    }

    /**
     * Switches a sort chip between the filled accent style and the empty gray style; a null layout
     * throws at the !! checks.
     */
    fun setTagSelected(tagLayout: RelativeLayout?, isSelected: Boolean) {
        if (isSelected) {
            // Below JELLY_BEAN the deprecated setBackgroundDrawable is used, because the
            // background property setter is not available there.
            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                @Suppress("DEPRECATION") tagLayout!!.setBackgroundDrawable(
                    ContextCompat.getDrawable(this, R.drawable.green_tag_border_with_corners_fill_background)
                )
                AppStateUtils.setHexColor(
                    tagLayout,
                    AppController.primaryCounter.accentColor().hexValue()
                )
            } else {
                // On newer versions the filled drawable is set first and then given the accent
                // color through AppStateUtils.
                tagLayout!!.background =
                    ContextCompat.getDrawable(this, R.drawable.green_tag_border_with_corners_fill_background)
                AppStateUtils.setHexColor(
                    tagLayout,
                    AppController.primaryCounter.accentColor().hexValue()
                )
            }
        } else {
            // Below LOLLIPOP, background tint lists do not exist, so the gray look is set with a
            // fixed hex color and the deprecated setter.
            if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
                AppStateUtils.setHexColor(tagLayout, "#e1e1e1")
                @Suppress("DEPRECATION") tagLayout!!.setBackgroundDrawable(
                    ContextCompat.getDrawable(this, R.drawable.gray_tag_border_with_corners_empty_background)
                )
            } else {
                // Clears any tint left from the selected state so the gray drawable shows its own
                // colors.
                tagLayout!!.backgroundTintList = null
                tagLayout.background =
                    ContextCompat.getDrawable(this, R.drawable.gray_tag_border_with_corners_empty_background)
            }
        }
    }
}
