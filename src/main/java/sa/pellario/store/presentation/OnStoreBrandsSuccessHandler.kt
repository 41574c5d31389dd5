/*
 * Wraps StoreFragment.onStoreBrandsSuccess as a function value that receives the loaded brand list
 * from a fold.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.StoreBrandEntity

internal class OnStoreBrandsSuccessHandler(private val fragment: StoreFragment) : Function1<List<StoreBrandEntity>, Unit> {
    override operator fun invoke(p0: List<StoreBrandEntity>) {
        fragment.onStoreBrandsSuccess(p0)
    }
}
