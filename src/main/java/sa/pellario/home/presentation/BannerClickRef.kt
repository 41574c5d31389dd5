/*
 * Function object that forwards a banner and its integer argument to HomeFragment.pushBanner, with
 * the captured fragment passed first.
 */
package sa.pellario.home.presentation

import sa.pellario.home.domain.entities.BannerEntity

class BannerClickRef(private val receiver: HomeFragment) : (BannerEntity, Int) -> Unit {

  fun invokeBannerClick(p0: BannerEntity, i: Int) {
    HomeFragment.pushBanner(receiver, p0, i)
  }

  override fun invoke(p0: BannerEntity, i: Int) {
    invokeBannerClick(p0, i)
  }
}
