package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class FlatMapLatestCollector(
    private val model: HomeViewModel,
) {
    /**
     * A new BalanceLoader is built for each Startup and emits straight through to the collector.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(collector: FlowCollector<Any?>, value: HomeMessage.Startup) {
        collector.emitAll(flow { BalanceLoader(model).invoke(this) })
    }
}
