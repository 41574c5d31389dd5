/*
 * Turns a banner click into a function value that forwards the banner and its position to
 * StoreFragment.onBannerClicked on the held fragment.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.StoreBannerEntity

internal class StoreBannerClickReference(
    private val receiver: StoreFragment,
) : (StoreBannerEntity, Int) -> Unit {
    fun forwardStoreBannerClicked(
        banner: StoreBannerEntity,
        position: Int,
    ) {
        StoreFragment.onBannerClicked(receiver, banner, position)
    }

    override fun invoke(p1: StoreBannerEntity, p2: Int) {
        forwardStoreBannerClicked(p1, p2)
    }
}
