package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class FlatMapLatestTransition(
    private val model: HomeViewModel,
) {
    /**
     * Each Refresh starts a new unread newsfeed count subscription and forwards its values through
     * ResultFlow.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(collector: FlowCollector<Any?>, value: HomeMessage.Refresh) {
        val upstream = model.subscribeOnUnreadNewsfeedCountUseCase(Unit)
        collector.emitAll(ResultFlow(upstream))
    }
}
