package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow2(
    private val upstream: Flow<Any?>,
) : Flow<Any?> {
    /**
     * Each collection wraps the given collector, so only LocationChanged values reach it.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(FilteringCollector(collector))
    }
}
