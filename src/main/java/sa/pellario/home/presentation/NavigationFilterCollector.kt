package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters the source flow to only NavigationMessage objects.
 */
class NavigationFilterCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Anything else, including null, is skipped without error.
        if (value is HomeMessage.NavigationMessage) downstream.emit(value)
    }
}
