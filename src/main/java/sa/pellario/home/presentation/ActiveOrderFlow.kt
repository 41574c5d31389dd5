/*
 * Turns a flow of active-order outcomes into a HomeEffect.ActiveOrder flow; each collect starts a
 * fresh upstream collection through ActiveOrderCollector, giving one effect per outcome.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import outcome.Outcome
import sa.pellario.home.domain.entities.ActiveOrderEntity

class ActiveOrderFlow(
  private val upstream: Flow<Outcome<ActiveOrderEntity?>>
) : Flow<HomeEffect.ActiveOrder> {
  override suspend fun collect(collector: FlowCollector<HomeEffect.ActiveOrder>) {
    upstream.collect(ActiveOrderCollector(collector))
  }
}
