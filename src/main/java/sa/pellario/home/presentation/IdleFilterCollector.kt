/*
 * Wraps a collector and forwards only HomeMessage.Idle values, dropping every other emitted value
 * without error.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class IdleFilterCollector<T>( private val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is HomeMessage.Idle) collector.emit(value)
    }
}
