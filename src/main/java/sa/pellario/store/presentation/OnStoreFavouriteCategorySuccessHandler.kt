/*
 * Wraps StoreFragment.onStoreFavouriteCategorySuccess as a function value that receives a single
 * StoreCategoryEntity from a fold.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.StoreCategoryEntity

internal class OnStoreFavouriteCategorySuccessHandler(private val fragment: StoreFragment) : Function1<StoreCategoryEntity, Unit> {
    override operator fun invoke(entity: StoreCategoryEntity) {
        fragment.onStoreFavouriteCategorySuccess(entity)
    }
}
