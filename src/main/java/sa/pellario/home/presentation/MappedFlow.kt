/*
 * Converts each upstream VoteResult into the matching HomeEffect.VoteState, one output per input.
 * Pending stays Pending, Done becomes Completed, and Error becomes Failed carrying the same error.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import voting.VoteResult

internal class MappedFlow(
    private val upstream: Flow<VoteResult>,
) : Flow<HomeEffect.VoteState> {
    override suspend fun collect(collector: FlowCollector<HomeEffect.VoteState>) {
        upstream.collect(MappedFlowCollector(collector))
    }
    
    private class MappedFlowCollector(
        private val collector: FlowCollector<HomeEffect.VoteState>,
    ) : FlowCollector<VoteResult> {
        override suspend fun emit(value: VoteResult) {
            val result = when (value) {
                is VoteResult.Pending -> HomeEffect.VoteState.Pending
                is VoteResult.Done -> HomeEffect.VoteState.Completed
                is VoteResult.Error -> HomeEffect.VoteState.Failed(value.error)
            }
            // Emit suspends the collecting coroutine, so a slow downstream collector delays
            // handling of the next upstream result.
            collector.emit(result)
        }
    }
}
