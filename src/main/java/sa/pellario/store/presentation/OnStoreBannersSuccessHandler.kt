/*
 * Wraps StoreFragment.onStoreBannersSuccess as a function value that receives the loaded banner
 * list from a fold.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.StoreBannerEntity

internal class OnStoreBannersSuccessHandler(private val fragment: StoreFragment) : Function1<List<StoreBannerEntity>, Unit> {
    override operator fun invoke(list: List<StoreBannerEntity>) {
        fragment.onStoreBannersSuccess(list)
    }
}
