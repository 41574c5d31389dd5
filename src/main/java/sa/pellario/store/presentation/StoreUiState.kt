/*
 * Holds the page as one immutable value, with one nullable field per section. isLoading starts as
 * true. firstTimeSlot is a Resource, while the other sections are Either<Failure, T>, and
 * setActiveStore is a plain nullable String. Being a data class, the state is updated with copy,
 * which yields a new value and leaves the old one unchanged.
 */
package sa.pellario.store.presentation

import sa.pellario.core.exception.Failure
import sa.pellario.core.functional.Either
import sa.pellario.core.functional.Resource
import sa.pellario.store.domain.entity.CartStatusEntity
import sa.pellario.store.domain.entity.FirstTimeSlotEntity
import sa.pellario.store.domain.entity.ProductsEntity
import sa.pellario.store.domain.entity.StoreBannerEntity
import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreCategoryEntity

/** The store page's sections, each null until it loads, then its result or its failure. */
data class StoreUiState(
    val isLoading: Boolean = true,
    val firstTimeSlot: Resource<FirstTimeSlotEntity>? = null,
    val banners: Either<Failure, List<StoreBannerEntity>>? = null,
    val categories: Either<Failure, List<StoreCategoryEntity>>? = null,
    val recommended: Either<Failure, ProductsEntity>? = null,
    val offers: Either<Failure, ProductsEntity>? = null,
    val storeProducts: Either<Failure, ProductsEntity>? = null,
    val favouriteCategory: Either<Failure, StoreCategoryEntity>? = null,
    val buyAgainCategory: Either<Failure, StoreCategoryEntity>? = null,
    val cart: Either<Failure, CartStatusEntity>? = null,
    val brands: Either<Failure, List<StoreBrandEntity>>? = null,
    val setActiveStore: String? = null,
)

/** What the store page tells its view model happened. */
sealed class StoreViewEvent {
    /**
     * StoreSelected is the only event case; it carries the chosen store's id.
     */
    data class StoreSelected(val storeId: String) : StoreViewEvent()
}
