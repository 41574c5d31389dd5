package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Clears the transition block and emits [HomeEffect.BackgroundResumeEffect] to the collector.
 */
class BackgroundRefreshLambda(private val model: HomeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<HomeEffect>) {
        // The block is cleared before emitting, so collectors already see it lifted.
        model.setTransitionBlocked(false)
        collector.emit(HomeEffect.BackgroundResumeEffect("come from background"))
    }
}
