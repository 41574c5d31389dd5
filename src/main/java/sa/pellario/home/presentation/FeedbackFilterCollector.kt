/*
 * Passes only HomeMessage.FeedbackFilter values on to the wrapped collector and drops every other
 * HomeMessage subtype.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class FeedbackFilterCollector(
  private val collector: FlowCollector<HomeMessage.FeedbackFilter>
) : FlowCollector<HomeMessage> {
  override suspend fun emit(value: HomeMessage) {
    return when (value) {
      is HomeMessage.FeedbackFilter -> collector.emit(value)
      else -> {}
    }
  }
}
