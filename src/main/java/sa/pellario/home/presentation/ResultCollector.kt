/*
 * Maps each string outcome to one HomeEffect.Feedback, carrying the failure's error or the
 * success's value across unchanged.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import outcome.Outcome

class ResultCollector(
  private val collector: FlowCollector<HomeEffect.Feedback>
) : FlowCollector<Outcome<String>> {
  override suspend fun emit(value: Outcome<String>) {
    collector.emit(
      when (value) {
        is Outcome.Failure ->
          HomeEffect.Feedback.Failure(value.error)
        is Outcome.Success ->
          HomeEffect.Feedback.Success(value.value)
      }
    )
  }
}
