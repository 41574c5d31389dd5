/*
 * Wraps a flow of string outcomes as a Feedback effect flow by collecting upstream through
 * ResultCollector on each collect.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import outcome.Outcome

class ResultFlow(
  private val upstream: Flow<Outcome<String>>
) : Flow<HomeEffect.Feedback> {
  override suspend fun collect(collector: FlowCollector<HomeEffect.Feedback>) {
    upstream.collect(ResultCollector(collector))
  }
}
