package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters the source flow to only NavigationMessage objects.
 */
class NavigationFilterFlow(private val upstream: Flow<Any?>) : Flow<Any?> {
    /**
     * Only NavigationMessage values pass through; a fresh collector is built per collect.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) =
        upstream.collect(NavigationFilterCollector(collector))
}
