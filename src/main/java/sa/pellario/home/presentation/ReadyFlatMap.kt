/*
 * For a Resumed message, forwards all of readyEffects and returns once that flow completes.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun HomeViewModel.ReadyFlatMap(
    collector: FlowCollector<HomeEffect>,
    upstream: HomeMessage.Resumed
) {
    collector.emitAll(readyEffects())
}
