/*
 * Forwards only HomeMessage.Permission values to the wrapped collector; other values and null are
 * skipped without emitting anything.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

 class FilterPermissionCollector(
    private val collector: FlowCollector<HomeMessage.Permission>
) : FlowCollector<Any?> {
     override suspend fun emit(value: Any?) {
        if (value is HomeMessage.Permission) collector.emit(value)
    }
}
