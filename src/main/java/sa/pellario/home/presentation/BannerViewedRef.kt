/*
 * Function object that forwards a banner, an integer and a boolean flag to
 * HomeFragment.pushBannerAction, with the captured fragment passed first.
 */
package sa.pellario.home.presentation

import sa.pellario.home.domain.entities.BannerEntity

class BannerViewedRef(private val receiver: HomeFragment) : (BannerEntity, Int, Boolean) -> Unit {

  fun invokeBannerViewed(p0: BannerEntity, i: Int, z: Boolean) {
    HomeFragment.pushBannerAction(receiver, p0, i, z)
  }

  override fun invoke(p0: BannerEntity, i: Int, z: Boolean) {
    invokeBannerViewed(p0, i, z)
  }
}
