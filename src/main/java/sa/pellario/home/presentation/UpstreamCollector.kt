package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

/** A navigation message that names its link opens that link. */
class UpstreamCollector(
  private val collector: FlowCollector<HomeEffect.NavigateTo>
) : FlowCollector<HomeMessage.NavigationMessage> {
  override suspend fun emit(value: HomeMessage.NavigationMessage) {
    value.link?.let { collector.emit(HomeEffect.NavigateTo(it)) }
  }
}
