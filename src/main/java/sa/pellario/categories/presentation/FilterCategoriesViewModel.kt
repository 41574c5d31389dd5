/*
 * Loads the brand and type filter lists for a category and store from a repository and publishes
 * each list to LiveData as soon as it arrives. Once both lists have loaded, it logs a
 * screen-displayed event listing the available filter names. applyFilter and selectFilterOption
 * only forward the request fields to their analytics events. All load subscriptions go into one
 * composite disposable, which onCleared disposes.
 */
package sa.pellario.categories.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import db.FilterCategoriesRepository
import sa.pellario.categories.presentation.FilterItem
import io.reactivex.android.schedulers.AndroidSchedulers as MainThreadSchedulers
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import hv.ApplyFilterClickedEvent
import hv.FilterOptionsSelectedEvent
import hv.FilterScreenDisplayedEvent
import javax.inject.Inject
import io.reactivex.schedulers.Schedulers as IoSchedulers
import requests.FilterRequest

@HiltViewModel
class FilterCategoriesViewModel @Inject constructor(
    private val filterCategoriesRepository: FilterCategoriesRepository,
    private val filterAndSortScreenDisplayedEvent: FilterScreenDisplayedEvent,
    private val applyFilterClickedEvent: ApplyFilterClickedEvent,
    private val filterOptionsSelectedEvent: FilterOptionsSelectedEvent
) : ViewModel() {

    private val loadingLiveData by lazy { MutableLiveData<Boolean>() }
    private val brandsLiveData by lazy { MutableLiveData<List<FilterItem>>() }
    private val typesLiveData by lazy { MutableLiveData<List<FilterItem>>() }

    /**
     * These delegate to the same LiveData instances, which getBrands and getTypes hand out typed
     * as read-only LiveData.
     */
    private val brandsLazy by lazy { brandsLiveData }
    private val typesLazy by lazy { typesLiveData }
    private val disposables by lazy { DisposableBag() }

    fun applyFilter(filterDataEvent: FilterRequest) {
        applyFilterClickedEvent.log(
            filterDataEvent.viewedFrom,
            filterDataEvent.sectionId,
            filterDataEvent.categoryId,
            filterDataEvent.dynamicFilters,
            filterDataEvent.selectedFilters,
            filterDataEvent.storeId
        )
    }

    fun selectFilterOption(filterDataEvent: FilterRequest) {
        filterOptionsSelectedEvent.log(
            filterDataEvent.viewedFrom,
            filterDataEvent.sectionId,
            filterDataEvent.categoryId,
            filterDataEvent.dynamicFilters,
            filterDataEvent.selectedFilters,
            filterDataEvent.storeId
        )
    }

    fun loadFilters(
        parentCategory: String,
        categoryId: String,
        storeId: String,
        screen: String,
    ) {
        // Nothing runs here until the zipped chain below subscribes. doOnSuccess posts brands as
        // soon as they arrive, so observers can get brands even if the types load fails.
        val brands = filterCategoriesRepository
            .getBrands(categoryId, storeId)
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainThreadSchedulers.mainThread())
            .doOnSuccess(::onBrandsLoaded)

        val types = filterCategoriesRepository
            .getTypes(categoryId, storeId)
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainThreadSchedulers.mainThread())
            .doOnSuccess(::onTypesLoaded)

        // zipWith waits for both lists, then pairs them. If either load fails, only reportError
        // runs and no screen event is logged. Each call adds a new subscription without cancelling
        // earlier ones.
        val disposable = brands
            .zipWith(types, ::combineFilters)
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribe(
                {
                    onFilterDataLoaded(
                        screen = screen,
                        parentCategory = parentCategory,
                        categoryId = categoryId,
                        storeId = storeId,
                        result = it
                    )
                },
                { reportError(it) }
            )
        disposables.add(disposable)
    }

    override fun onCleared() {
        // Disposing cancels loads still in progress, so no further values are posted after the
        // ViewModel is cleared.
        disposables.dispose()
        super.onCleared()
    }

    fun getBrands(): LiveData<List<FilterItem>> = brandsLazy

    fun getTypes(): LiveData<List<FilterItem>> = typesLazy

    private fun onFilterDataLoaded(screen: String,
                                   parentCategory: String,
                                   categoryId: String,
                                   storeId: String,
                                   result: Pair<List<FilterItem>, List<FilterItem>>) {
        val brands = result.first
        val types = result.second
        // Empty filter groups are left out of the reported options.
        val filters = LinkedHashMap<String, List<String>>()
        // Each filter group needs at least one item to be included. For example, 2 brands and 0
        // types give the keys brands and sort.
        brands.takeIf { it.isNotEmpty() }?.let { list -> filters["brands"] = list.map { it.name!! } }
        types.takeIf { it.isNotEmpty() }?.let { list -> filters["types"] = list.map { it.name!! } }
        // The sort entry is always added, so the map is never empty, and LinkedHashMap keeps the
        // order brands, types, sort.
        filters["sort"] = listOf("asc", "desc")
        filterAndSortScreenDisplayedEvent.log(
            screen,
            parentCategory,
            categoryId,
            filters,
            storeId
        )
    }

    private fun reportError(e: Throwable) {
        handleError(e)
    }

    private fun combineFilters(
        brands: List<FilterItem>,
        types: List<FilterItem>
    ): Pair<List<FilterItem>, List<FilterItem>> {
        return Pair(brands, types)
    }

    private fun handleError(e: Throwable) {
        e.printStackTrace()
        // postValue accepts calls from any thread and delivers the value on the main thread.
        loadingLiveData.postValue(false)
    }

    private fun onBrandsLoaded(list: List<FilterItem>) {
        postBrands(list)
    }

    private fun postBrands(list: List<FilterItem>) {
        // If several posts happen before the main thread dispatches, observers see only the last
        // value.
        brandsLiveData.postValue(list)
    }

    private fun onTypesLoaded(list: List<FilterItem>) {
        postTypes(list)
    }

    private fun postTypes(list: List<FilterItem>) {
        typesLiveData.postValue(list)
    }
}
