/*
 * Forwards only HomeMessage.Success values to the wrapped collector, and any other emitted value
 * is dropped without error.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class SuccessFilterCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is HomeMessage.Success) collector.emit(value)
    }
}
