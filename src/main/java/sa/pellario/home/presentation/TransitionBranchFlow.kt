package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Filters the source flow to only DialogMessage objects.
 */
class TransitionBranchFlow(private val upstream: Flow<Any?>) : Flow<Any?> {
    /**
     * Only DialogMessage values pass; each collect starts a separate upstream collection.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) =
        upstream.collect(TransitionBranchCollector(collector))
}
