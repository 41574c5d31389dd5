/*
 * Passes only HomeMessage.ActiveFilter values on to the wrapped collector and drops every other
 * HomeMessage subtype.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class ActiveFilterCollector(
  private val collector: FlowCollector<HomeMessage.ActiveFilter>
) : FlowCollector<HomeMessage> {
  override suspend fun emit(value: HomeMessage) {
    return when (value) {
      is HomeMessage.ActiveFilter -> collector.emit(value)
      else -> {}
    }
  }
}
