/*
 * Holds the state of a store's category product screen and turns intents and direct calls into use
 * case requests. StoreSelected must be handled first, because the other intents and both product
 * queries read state.value.store with !! and throw while no store is set. Each intent or query
 * writes back through state.value.copy, so every other field of the state is kept. The grocery
 * rating and label helpers add extra search parameters only for stores in the "Grocery Modern"
 * segment with a rating above -1.0.
 */
package sa.pellario.categories.categoryproducts.presentation

import analytics.FilterAndSortClickedEvent
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import base.BaseViewModel
import sa.pellario.product.domain.ProductEntity as ProductItem
import domain.GetProductListsUseCase
import domain.GetSubCategoryBannersUseCase
import domain.GetSubCategoryProductsUseCase
import domain.GetSubcategoriesUseCase
import domain.ProductSearchParams
import domain.SubCategoryBannersParams
import domain.SubcategoriesParams
import domain.SubcategoryProductsParams
import sa.pellario.core.functional.Either
import errors.ErrorInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import presentation.CategoryProductsIntent
import presentation.CategoryProductsState
import productlist.ProductList
import remoteconfig.GetDoubleRemoteConfigUseCase
import remoteconfig.GetStringRemoteConfig
import remoteconfig.getRatingRemoteConfig
import remoteconfig.getRemoteConfigValue
import remoteconfig.loadRemoteConfigValues
import sa.pellario.store.domain.entity.StoreEntity

@HiltViewModel
class CategoryProductsViewModel @Inject constructor(
    private val getSubcategoriesUseCase: GetSubcategoriesUseCase,
    private val getSubCategoryProductsUseCase: GetSubCategoryProductsUseCase,
    private val getSubCategoryBannersUseCase: GetSubCategoryBannersUseCase,
    private val getProductListsUseCase: GetProductListsUseCase,
    private val getDoubleRemoteConfigUseCase: GetDoubleRemoteConfigUseCase,
    private val getStringRemoteConfigUseCase: GetStringRemoteConfig,
    private val filterAndSortClickedEvent: FilterAndSortClickedEvent,
) : BaseViewModel<CategoryProductsIntent, CategoryProductsState>(CategoryProductsState()) {

    // Image size query suffixes, with the '&' already URL-encoded
    private val smallImageSuffix = "?w=400%26h=400"
    private val largeImageSuffix = "?w=600%26h=600"

    /**
     * Its result goes into SubcategoryProductsParams.remoteConfigValues; getStringRemoteConfig
     * below is the public read through the same use case.
     */
    private suspend fun loadStringRemoteConfig(): String = loadRemoteConfigValues(getStringRemoteConfigUseCase)

    suspend fun getStringRemoteConfig(): String = getRemoteConfigValue(getStringRemoteConfigUseCase)

    override suspend fun handleIntent(intent: CategoryProductsIntent) {
        when (intent) {
            is CategoryProductsIntent.StoreSelected -> {
                // Reads the rating from the double remote config at the moment the store is
                // chosen; later queries use this stored value and do not read the config again.
                state.value =
                    state.value.copy(store = intent.store, rating = getRatingRemoteConfig(getDoubleRemoteConfigUseCase))
            }

            is CategoryProductsIntent.SubcategoriesRequested -> {
                // collect suspends handleIntent until the flow ends, and each emission replaces
                // the subcategories in the state.
                getSubcategoriesUseCase(
                    SubcategoriesParams(
                        storeId = state.value.store?.id!!,
                        categoryId = intent.categoryId,
                    ),
                ).collect { subcategories ->
                    state.value = state.value.copy(subcategories = subcategories)
                }
            }

            is CategoryProductsIntent.SubCategoryBannersRequested -> {
                // Banner results are stored in the products field of the state, each emission
                // replacing the last.
                getSubCategoryBannersUseCase(
                    SubCategoryBannersParams(
                        storeId = state.value.store?.id!!,
                        categoryId = intent.categoryId,
                    ),
                ).collect { products ->
                    state.value = state.value.copy(products = products)
                }
            }

            is CategoryProductsIntent.FilterAndSortClicked -> {
                // Only reports the chosen filters; the state is not changed here.
                filterAndSortClickedEvent.invoke(
                    brands = intent.brands,
                    sortBy = intent.sortBy,
                    promotions = intent.promotions,
                    priceRange = intent.priceRange,
                )
            }
        }
    }

    /**
     * Returns the rating held in the state if the store is a "Grocery Modern" store.
     *
     * @param store The store entity to check.
     * @return The rating if the store's market segment is "Grocery Modern" and the rating is greater than -1.0, otherwise null.
     */
    private fun getRatingIfGrocery(store: StoreEntity): Double? {
        val rating = state.value.rating
        // Example: rating 4.5 with segment "grocery modern" gives 4.5, since the match ignores
        // case; a rating of -1.0 or a segment such as "Pharmacy" gives null.
        return if (rating > -1.0 && store.marketSegment.equals("Grocery Modern", ignoreCase = true)) rating else null
    }

    /**
     * Retrieves the store label if the store is a "Grocery Modern" store.
     *
     * @param store The store entity from which the label is retrieved.
     * @return The store label if the store is Grocery Modern and the rating in the state is greater than -1.0,
     * otherwise null.
     */
    private fun getLabelIfGrocery(store: StoreEntity): String? =
        if (state.value.rating > -1.0 && store.marketSegment.equals("Grocery Modern", ignoreCase = true)) store.storeBranchId else null

    suspend fun searchProducts(
        searchQuery: String,
    ): Flow<Either<ErrorInfo, ProductList>> {
        // The query is stored before the request, so the state holds the latest search even if the
        // returned flow is never collected.
        state.value = state.value.copy(searchQuery = searchQuery)
        return getProductListsUseCase(
            ProductSearchParams(
                itemName = searchQuery,
                storeId = state.value.store!!.id,
                label = getLabelIfGrocery(state.value.store!!),
                storeRate = getRatingIfGrocery(state.value.store!!),
            ),
        )
    }

    suspend fun getSubcategoryProducts(
        searchQuery: String,
        categoryId: String?,
        brandId: String?,
        priceRange: Int?,
        sortBy: String?,
        itemPromotion: String?,
        sortOrder: String?,
    ): Flow<PagingData<ProductItem>> {
        state.value = state.value.copy(searchQuery = searchQuery)
        // cachedIn keeps loaded pages in viewModelScope, so a new collector, for example after a
        // configuration change, reuses them instead of reloading; each call still starts a new
        // paged flow.
        return getSubCategoryProductsUseCase(
            SubcategoryProductsParams(
                subcategoryName = searchQuery,
                storeId = state.value.store!!.id,
                largeImageSuffix = largeImageSuffix,
                smallImageSuffix = smallImageSuffix,
                sortBy = sortBy,
                itemPromotion = itemPromotion,
                sortOrder = sortOrder,
                showOutOfStockItems = state.value.store!!.allowReplacements ?: 0,
                label = getLabelIfGrocery(state.value.store!!),
                storeRate = getRatingIfGrocery(state.value.store!!),
                remoteConfigValues = loadStringRemoteConfig(),
                categoryId = categoryId,
                brandId = brandId,
                priceRange = priceRange,
            ),
        ).cachedIn(viewModelScope)
    }
}
