package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class FilteringCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Every other value, null included, is dropped without emitting.
        if (value !is HomeMessage.LocationChanged) return
        downstream.emit(value)
    }
}
