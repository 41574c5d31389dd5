/*
 * Forwards only HomeMessage.Vote values to the wrapped collector and drops every other value, null
 * included.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

 class FilterVoteCollector(private val collector: FlowCollector<HomeMessage.Vote>) :
    FlowCollector<Any?> {
     override suspend fun emit(value: Any?) {
        if (value is HomeMessage.Vote) collector.emit(value)
    }
}
