/*
 * Passes only HomeMessage.OrderFilter values on to the wrapped collector and drops every other
 * HomeMessage subtype.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class OrderFilterCollector(
  private val collector: FlowCollector<HomeMessage.OrderFilter>
) : FlowCollector<HomeMessage> {
  override suspend fun emit(value: HomeMessage) {
    return when (value) {
      is HomeMessage.OrderFilter -> collector.emit(value)
      else -> {}
    }
  }
}
