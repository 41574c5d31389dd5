/*
 * Narrows a HomeMessage flow to FeedbackFilter messages by collecting upstream through
 * FeedbackFilterCollector, with nothing buffered or transformed.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FeedbackFilterFlow(
  private val upstream: Flow<HomeMessage>
) : Flow<HomeMessage.FeedbackFilter> {
  override suspend fun collect(collector: FlowCollector<HomeMessage.FeedbackFilter>) {
    upstream.collect(FeedbackFilterCollector(collector))
  }
}
