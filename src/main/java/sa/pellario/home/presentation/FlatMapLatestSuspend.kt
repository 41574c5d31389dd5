package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class FlatMapLatestSuspend(private val model: HomeViewModel) {
  // The message content is not read; each new message only restarts the inner flow.
  suspend operator fun invoke(
    collector: FlowCollector<HomeEffect.NavigateTo>,
    value: HomeMessage.NavigationMessage
  ) {
    val result =
      flow<HomeEffect.NavigateTo> { model.processNavigationMessage(this) }
    // emitAll suspends until the inner flow completes, so this returns only after
    // processNavigationMessage finishes.
    collector.emitAll(result)
  }
}
