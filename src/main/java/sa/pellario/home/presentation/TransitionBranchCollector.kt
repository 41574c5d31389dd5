package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters the source flow to only DialogMessage objects.
 */
class TransitionBranchCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Other message types and null are dropped, never forwarded.
        if (value is HomeMessage.DialogMessage) downstream.emit(value)
    }
}
