package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class FlatMapLatestFetch(private val model: HomeViewModel) {
  // The fetch message content is not read; each new message restarts the active order stream.
  suspend operator fun invoke(collector: FlowCollector<HomeEffect.ActiveOrder>, value: HomeMessage.Fetch) {
    // Suspends while the use-case flow is active; each Outcome becomes one ActiveOrder effect.
    collector.emitAll(
      ActiveOrderFlow(
        model.getActiveOrderChangesFlowUseCase(Unit)
      )
    )
  }
}
