/*
 * Models a category page as one immutable state plus the intents that change it; a new state comes
 * from copy, a null subcategories or products means that list has no result yet, and Either holds
 * the failure or the loaded value.
 */
package presentation

import errors.ErrorInfo
import productlist.ProductList
import sa.pellario.core.exception.Failure
import sa.pellario.core.functional.Either
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity

/** A category page: its store, sub-categories, offers and the last search. */
data class CategoryProductsState(
    val store: StoreEntity? = null,
    val rating: Double = -1.0,
    val subcategories: Either<Failure, List<StoreCategoryEntity>>? = null,
    val products: Either<ErrorInfo, ProductList>? = null,
    val searchQuery: String = "",
)

/**
 * Sealed, so a when over the intents can cover all four without an else.
 */
sealed class CategoryProductsIntent {
    data class StoreSelected(val store: StoreEntity) : CategoryProductsIntent()
    data class SubcategoriesRequested(val categoryId: String) : CategoryProductsIntent()
    data class SubCategoryBannersRequested(val categoryId: String) : CategoryProductsIntent()
    data class FilterAndSortClicked(
        val brands: List<String>,
        val sortBy: String?,
        val promotions: List<String>,
        val priceRange: String?,
    ) : CategoryProductsIntent()
}
