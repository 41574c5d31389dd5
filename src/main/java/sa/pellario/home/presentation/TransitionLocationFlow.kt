package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps stores results to HomeEffect.LocationCheckResult values; an empty result
 * falls back to the view model's address check.
 */
class TransitionLocationFlow(
    private val upstream: Flow<Any?>,
    private val model: HomeViewModel
) : Flow<HomeEffect.LocationCheckResult> {
    /**
     * The model is handed on so the empty-result fallback queries it for each emitted value.
     */
    override suspend fun collect(collector: FlowCollector<HomeEffect.LocationCheckResult>) =
        upstream.collect(TransitionLocationCollector(collector, model))
}
