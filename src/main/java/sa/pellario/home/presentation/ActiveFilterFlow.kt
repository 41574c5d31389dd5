/*
 * Narrows a HomeMessage flow to ActiveFilter messages by collecting upstream through
 * ActiveFilterCollector, with nothing buffered or transformed.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveFilterFlow(
  private val upstream: Flow<HomeMessage>
) : Flow<HomeMessage.ActiveFilter> {
  override suspend fun collect(collector: FlowCollector<HomeMessage.ActiveFilter>) {
    upstream.collect(ActiveFilterCollector(collector))
  }
}
