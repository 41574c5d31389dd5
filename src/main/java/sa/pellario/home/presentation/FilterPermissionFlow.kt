/*
 * Exposes the untyped source as a flow of HomeMessage.Permission by collecting it through
 * FilterPermissionCollector; each collect call starts its own collection of the source.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

 class FilterPermissionFlow(private val source: Flow<Any?>) : Flow<HomeMessage.Permission> {
     override suspend fun collect(collector: FlowCollector<HomeMessage.Permission>) {
        source.collect(FilterPermissionCollector(collector))
    }
}
