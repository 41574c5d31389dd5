/*
 * Invoking it emits exactly one value and then returns; it keeps no state, so one instance can be
 * reused.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits [HomeEffect.LocationCheckResult.LocationChecking] as the loading state.
 */
class LoadingStateLambda {
    suspend operator fun invoke(collector: FlowCollector<HomeEffect.LocationCheckResult>) {
        collector.emit(HomeEffect.LocationCheckResult.LocationChecking)
    }
}
