/*
 * Suspending helper that reports a banner click to the AddressAnalytics singleton, tagged with the
 * list-of-stores source and the fragment view model's remote string.
 */
package sa.pellario.home.presentation

import analytics.AddressAnalytics
import analytics.AddressSource

import sa.pellario.home.domain.entities.BannerContainerEntity
import sa.pellario.home.domain.entities.BannerEntity

suspend fun bannerClickSuspend(
  banner: BannerEntity,
  fragment: HomeFragment,
  parent: BannerContainerEntity?,
  position: Int
) {
  // When the banner has no container, parent?.id sends null for the parent id.
  AddressAnalytics.getInstance().logBannerClicked(
    banner.deepLink,
    banner.id,
    AddressSource.LIST_OF_STORES,
    HomeFragment.getViewModelOf(fragment).getRemoteString(),
    parent?.id,
    banner.image,
    position
  )
}
