/*
 * Wraps StoreFragment.onStoreCategoriesSuccess as a function value that receives the loaded list
 * of StoreCategoryEntity from a fold.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.StoreCategoryEntity

internal class OnStoreCategoriesSuccessHandler(private val fragment: StoreFragment) : Function1<List<StoreCategoryEntity>, Unit> {
    override operator fun invoke(p0: List<StoreCategoryEntity>) {
        fragment.onStoreCategoriesSuccess(p0)
    }
}
