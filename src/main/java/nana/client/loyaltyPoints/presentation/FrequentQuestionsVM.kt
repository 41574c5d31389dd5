/*
 * Turns screen intents into events for a frequent-questions view model. The base class passes an
 * upstream flow into toTransition, which splits it by type and merges the results into one output
 * flow. Fetch intents run the questions use case, and back intents emit one fixed object.
 */
package nana.client.loyaltyPoints.presentation

import bn.GetFrequentQuestionsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import en.BackIntent
import en.CloseReplacementsEvent
import en.CustomProductAdapter
import en.ErrorEvent
import en.FetchQuestionsIntent
import en.FrequentQuestionsState
import en.QuestionsLoaded
import jn.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart

@HiltViewModel
class FrequentQuestionsVM @Inject constructor(
    private val frequentQuestionsIntentProcessor: FrequentQuestionsIntentProcessor
): BaseViewModel<FrequentQuestionsState>(FrequentQuestionsState()) {
    override fun toTransition(upstream: Flow<Any>): Flow<Any> {
        return merge(
            upstream.filterIsInstance<FetchQuestionsIntent>().flatMapLatest {
                frequentQuestionsIntentProcessor.getUserFrequentQuestionsData()
            },
            upstream.filterIsInstance<BackIntent>().flatMapLatest {
                frequentQuestionsIntentProcessor.onBack()
            },
        )
    }

    class FrequentQuestionsIntentProcessor @Inject constructor(
        private val getFrequentQuestionsUseCase: GetFrequentQuestionsUseCase
    ){
        fun getUserFrequentQuestionsData(): Flow<Any>{
            return flow<Any> {
                val resp = getFrequentQuestionsUseCase.invoke()
                // A null response becomes an empty list, so QuestionsLoaded always carries a list.
                emit(QuestionsLoaded(resp ?: emptyList()))
            }.onStart {
                // emitted before the questions are fetched
                emit(CloseReplacementsEvent)
            }.catch {
                // Failures from the use case become an ErrorEvent, so the merged flow keeps
                // running instead of ending with an exception.
                emit(ErrorEvent(it))
            }
        }

        /**
         * Emits the single object once per BackIntent, then completes.
         */
        fun onBack(): Flow<Any> = flow { emit(CustomProductAdapter) }
    }
}
