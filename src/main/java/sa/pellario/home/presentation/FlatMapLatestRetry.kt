package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.transformLatest

class FlatMapLatestRetry(
    private val model: HomeViewModel,
) {
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(collector: FlowCollector<Any?>, value: HomeMessage.CountryChanged) {
        // Only the first sign-in emission is used, since take(1) ends the upstream after it.
        // flowOn moves sign-in and CountryLookup onto model.dispatcher.
        val upstream = model
            .signInToFirebaseWithTokenUseCase()
            .take(1)
            .transformLatest(CountryLookup(model))
            .flowOn(model.dispatcher)
        collector.emitAll(upstream)
    }
}
