package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters the source flow to only ToastMessage objects.
 */
class TransitionFilterFlow(private val upstream: Flow<Any?>) : Flow<Any?> {
    /**
     * Only ToastMessage values reach the collector; everything else is dropped without error.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) =
        upstream.collect(TransitionFilterCollector(collector))
}
