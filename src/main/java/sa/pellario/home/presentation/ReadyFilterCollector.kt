/*
 * Forwards only HomeMessage.Ready values to the wrapped collector and drops every other value.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class ReadyFilterCollector<T>( private val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is HomeMessage.Ready) collector.emit(value)
    }
}
