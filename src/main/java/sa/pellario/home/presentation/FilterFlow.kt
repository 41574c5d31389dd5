/*
 * Narrows an untyped source to a flow of HomeMessage.Location by collecting it through
 * FilterFlowCollector, which drops every other value.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilterFlow(private val source: Flow<Any?>) : Flow<HomeMessage.Location> {
     override suspend fun collect(collector: FlowCollector<HomeMessage.Location>) {
        source.collect(FilterFlowCollector(collector))
    }
}
