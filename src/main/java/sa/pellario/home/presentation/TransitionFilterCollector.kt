package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters the source flow to only ToastMessage objects.
 */
class TransitionFilterCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Non-matching values, null included, are silently skipped rather than forwarded.
        if (value is HomeMessage.ToastMessage) downstream.emit(value)
    }
}
