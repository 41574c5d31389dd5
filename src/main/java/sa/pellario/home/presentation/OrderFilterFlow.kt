/*
 * Narrows a HomeMessage flow to OrderFilter messages by collecting upstream through
 * OrderFilterCollector, with nothing buffered or transformed.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OrderFilterFlow(
  private val upstream: Flow<HomeMessage>
) : Flow<HomeMessage.OrderFilter> {
  override suspend fun collect(collector: FlowCollector<HomeMessage.OrderFilter>) {
    upstream.collect(OrderFilterCollector(collector))
  }
}
