/*
 * Wraps every upstream value in a StoreSelected effect, one for one; any value that is not a Pair
 * makes the cast throw.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the source flow to HomeEffect.StoreEffect.StoreSelected.
 */
class TransitionMapCollector(private val downstream: FlowCollector<HomeEffect.StoreEffect.StoreSelected>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) =
        downstream.emit(HomeEffect.StoreEffect.StoreSelected(value as kotlin.Pair<*, *>))
}
