/*
 * Maps location availability and updates into home effects, calling refreshLocation for each one
 * before it reaches the collector.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import location.LocationRequest

internal suspend fun HomeViewModel.HourlyRefreshFlatMap(
    collector: FlowCollector<HomeEffect>,
    upstream: HomeMessage.Refresh
) {
    // Location updates requested once per hour
    locationAvailabilityAndUpdatesFlowUseCase.observe(LocationRequest(3_600_000, 3_600_000))
        .map { it.toHomeEffect() }
        .onEach { refreshLocation() }
        .shareIn(
            CoroutineScope(job),
            SharingStarted.WhileSubscribed(),
            0
        )
        .also { collector.emitAll(it) }
}
