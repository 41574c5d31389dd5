/*
 * Forwards only HomeMessage.Location values to the wrapped collector and discards everything else,
 * null included, without error.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class FilterFlowCollector(private val collector: FlowCollector<HomeMessage.Location>) : FlowCollector<Any?> {
     override suspend fun emit(value: Any?) {
        if (value is HomeMessage.Location) collector.emit(value)
    }
}
