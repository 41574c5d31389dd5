/*
 * Each collect call collects the upstream anew through a fresh TransitionMapCollector and delivers
 * StoreSelected effects in upstream order without buffering.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the source flow to HomeEffect.StoreEffect.StoreSelected.
 */
class TransitionMapFlow(private val upstream: Flow<Any?>) : Flow<HomeEffect.StoreEffect.StoreSelected> {
    override suspend fun collect(collector: FlowCollector<HomeEffect.StoreEffect.StoreSelected>) =
        upstream.collect(TransitionMapCollector(collector))
}
