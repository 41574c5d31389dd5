/*
 * Forwards location-detection effects for a pending location into this collector, with
 * emitLocationStart run before detection begins and emitLocationEnd run once the inner flow
 * finishes, fails or is cancelled.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

suspend fun FlowCollector<HomeEffect>.flatMapLatestLocation(
    viewModel: HomeViewModel,
    pendingLocation: HomeMessage.PendingLocation
) {
    val locationEffectsFlow = flow<HomeEffect> { detectLocation(viewModel, pendingLocation) }
        .onStart { emitLocationStart() }
        .onCompletion { emitLocationEnd(viewModel) }
    emitAll(locationEffectsFlow)
}
