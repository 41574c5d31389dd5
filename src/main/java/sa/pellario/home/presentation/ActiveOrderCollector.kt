/*
 * Logs each active-order outcome, then emits one HomeEffect.ActiveOrder for it: a failure maps to
 * None, a success with a non-blank entity id maps to Show, and anything else maps to Hidden.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import logging.Logger
import outcome.Outcome
import sa.pellario.home.domain.entities.ActiveOrderEntity

class ActiveOrderCollector(
  private val collector: FlowCollector<HomeEffect.ActiveOrder>
) : FlowCollector<Outcome<ActiveOrderEntity?>> {
  override suspend fun emit(value: Outcome<ActiveOrderEntity?>) {
    Logger.log("New active order result is: $value")
    // A success holding null, or an id such as "  ", yields Hidden.
    collector.emit(
      when (value) {
        is Outcome.Failure -> HomeEffect.ActiveOrder.None
        is Outcome.Success ->
          (value.value)?.takeIf { !it.id.isNullOrBlank() }?.let { HomeEffect.ActiveOrder.Show(it) }
            ?: HomeEffect.ActiveOrder.Hidden
      }
    )
  }
}
