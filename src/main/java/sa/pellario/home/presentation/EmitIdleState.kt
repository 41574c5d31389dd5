package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits one Idle state and returns; the class holds no state.
 */
class EmitIdleState {
    suspend operator fun invoke(collector: FlowCollector<HomeEffect.LocationState>) {
        collector.emit(HomeEffect.LocationState.Idle)
    }
}
