/*
 * Wraps an upstream flow and forwards only HomeMessage.FilterChanged values to the downstream
 * collector. Every other value is dropped without being transformed or buffered, and collection
 * still runs to the end of the upstream.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredFlow(
    private val upstream: Flow<Any>,
) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect(FilteredFlowCollector(collector))
    }
    
    private class FilteredFlowCollector(
        private val collector: FlowCollector<Any>
    ) : FlowCollector<Any> {
        override suspend fun emit(value: Any) {
            if (value is HomeMessage.FilterChanged) {
                collector.emit(value)
            }
        }
    }
}
