/*
 * For a Loaded message, forwards every effect from that message's successEffects and returns once
 * that flow completes.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun HomeViewModel.SuccessFlatMap(
    collector: FlowCollector<HomeEffect>,
    upstream: HomeMessage.Loaded
) {
    collector.emitAll(upstream.successEffects())
}
