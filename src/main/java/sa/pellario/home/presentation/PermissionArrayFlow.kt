/*
 * For a Selected message, emits Loading first and then the effect that createSetAddressLocation
 * builds from the location-permission-not-granted resource, always in that order.
 */
package sa.pellario.home.presentation

import com.norlaria.nanamarket.R
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll

internal suspend fun HomeViewModel.PermissionArrayFlow(
    collector: FlowCollector<HomeEffect>,
    permissionInfo: HomeMessage.Selected
) {
    arrayListOf(
        HomeEffect.Status.Loading,
        createSetAddressLocation(
            R.string.location_permission_not_granted, ""
        )
    ).asFlow().let { collector.emitAll(it) }
}
