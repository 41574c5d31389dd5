/*
 * Turns a banner impression into a function value for the held fragment. It forwards the banner,
 * its position and whether it is fully visible to StoreFragment.onBannerViewed.
 */
package sa.pellario.store.presentation

import sa.pellario.store.domain.entity.StoreBannerEntity

internal class StoreBannerViewReference(
    private val receiver: StoreFragment,
) : (StoreBannerEntity, Int, Boolean) -> Unit {
    fun forwardStoreBannerViewed(
        banner: StoreBannerEntity,
        position: Int,
        isFullyVisible: Boolean,
    ) {
        StoreFragment.onBannerViewed(receiver, banner, position, isFullyVisible)
    }

    override fun invoke(p1: StoreBannerEntity, p2: Int, p3: Boolean) {
        forwardStoreBannerViewed(p1, p2, p3)
    }
}
