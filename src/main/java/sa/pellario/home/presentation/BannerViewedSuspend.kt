/*
 * Suspending helper that logs a banner view through the AddressAnalytics singleton, sending the
 * same fields as the click report plus a label for what triggered the view.
 */
package sa.pellario.home.presentation

import analytics.AddressAnalytics
import analytics.AddressSource

import sa.pellario.home.domain.entities.BannerContainerEntity
import sa.pellario.home.domain.entities.BannerEntity

suspend fun bannerViewedSuspend(
  banner: BannerEntity,
  fragment: HomeFragment,
  parent: BannerContainerEntity?,
  position: Int,
  manual: Boolean
) {
  // The last argument is the trigger label: manual true sends "Manual", and false sends "Screen
  // Viewed".
  AddressAnalytics.getInstance().logBannerViewed(
    banner.deepLink,
    banner.id,
    AddressSource.LIST_OF_STORES,
    HomeFragment.getViewModelOf(fragment).getRemoteString(),
    parent?.id,
    banner.image,
    position,
    if (manual) "Manual" else "Screen Viewed"
  )
}
