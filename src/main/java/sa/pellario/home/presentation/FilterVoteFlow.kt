/*
 * Turns the untyped source into a flow of HomeMessage.Vote, collecting it through
 * FilterVoteCollector so non-vote values never reach the downstream collector.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

 class FilterVoteFlow(private val source: Flow<Any?>) : Flow<HomeMessage.Vote> {
     override suspend fun collect(collector: FlowCollector<HomeMessage.Vote>) {
        source.collect(FilterVoteCollector(collector))
    }
}
