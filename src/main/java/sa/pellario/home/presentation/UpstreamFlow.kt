/*
 * Exposes a flow of navigation messages as a NavigateTo effect flow by collecting upstream through
 * an UpstreamCollector that wraps the downstream collector.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UpstreamFlow(
  private val upstream: Flow<HomeMessage.NavigationMessage>
) : Flow<HomeEffect.NavigateTo> {
  override suspend fun collect(collector: FlowCollector<HomeEffect.NavigateTo>) {
    upstream.collect(UpstreamCollector(collector))
  }
}
