/*
 * Passes on only HomeMessage.Address values to the wrapped collector; any other value, null
 * included, is dropped silently.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class FilterAddressCollector(
    private val collector: FlowCollector<HomeMessage.Address>
) : FlowCollector<Any?> {
     override suspend fun emit(value: Any?) {
        if (value is HomeMessage.Address) collector.emit(value)
    }
}
