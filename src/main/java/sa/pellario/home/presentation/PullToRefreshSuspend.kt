/*
 * On pull to refresh, first clears the view model's transition block, then emits a
 * BackgroundResumeEffect tagged "pull to refresh".
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class PullToRefreshSuspend(private val model: HomeViewModel) {
  suspend operator fun invoke(collector: FlowCollector<HomeEffect>) {
    model.setTransitionBlocked(false)
    collector.emit(
      HomeEffect.BackgroundResumeEffect("pull to refresh")
    )
  }
}
