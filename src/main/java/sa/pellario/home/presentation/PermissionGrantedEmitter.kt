/*
 * Emits PermissionGranted only when checkIfCurrentLocationFarFromActiveAddress returns true, and
 * otherwise emits nothing.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun HomeViewModel.PermissionGrantedEmitter(
    collector: FlowCollector<HomeEffect>,
) {
    if (checkIfCurrentLocationFarFromActiveAddress()) {
        collector.emit(HomeEffect.Location.PermissionGranted)
    }
}
