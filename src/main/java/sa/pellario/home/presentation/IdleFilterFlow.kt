/*
 * Narrows a flow to HomeMessage.Idle values by routing each collection through an
 * IdleFilterCollector.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IdleFilterFlow(private val flow: Flow<Any?>): Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(IdleFilterCollector(collector))
    }

}
