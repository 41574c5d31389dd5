/*
 * Turns a stream of user intents for the loyalty points screen into a stream of states and one-off
 * effects. toTransition splits the incoming flow by intent type and hands each kind to a method of
 * LoyaltyPointsIntentProcessor, then merges the flows those methods return into one output. Report
 * loading emits LoadingState, then ReportLoaded or ErrorState, while back and frequent-questions
 * intents each yield a single effect object.
 */
package nana.client.loyaltyPoints.presentation

import bn.GetUserLoyaltyPointsReport
import dagger.hilt.android.lifecycle.HiltViewModel
import en.AlertFilterIntent
import en.BackEffect
import en.BackIntent
import en.ErrorState
import en.FrequentQuestionsEffect
import en.FrequentQuestionsIntent
import en.LoadingState
import en.LoyaltyPointsState
import en.ReportFilterIntent
import en.ReportLoaded
import javax.inject.Inject
import jn.BaseViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.take

@HiltViewModel
class LoyaltyPointsVM @Inject constructor(
    private val intentProcessor: LoyaltyPointsIntentProcessor
) : BaseViewModel<LoyaltyPointsState>(initialState = LoyaltyPointsState()) {
    class LoyaltyPointsIntentProcessor @Inject constructor(
        private val getUserLoyaltyPointsReport: GetUserLoyaltyPointsReport
    ) {

        /**
         * onStart emits LoadingState before the use case runs, and catch turns any exception from
         * the fetch into ErrorState, so a failed load ends this inner flow with a value instead of
         * failing the merged stream.
         */
        fun getUserLoyaltyPointsReportHistory(): Flow<Any> = flow<Any> {
            emit(value = ReportLoaded(getUserLoyaltyPointsReport()))
        }.onStart {
            emit(value = LoadingState)
        }.catch { throwable ->
            emit(value = ErrorState(throwable))
        }
        fun onBack(): Flow<Any> = flow {
            emit(value = BackEffect)
        }
        fun onOpenFrequentQuestions(): Flow<Any> = flow {
            emit(value = FrequentQuestionsEffect)
        }
    }

    override fun toTransition(flow: Flow<Any>): Flow<Any> {
        // All four branches collect the same incoming flow concurrently, each keeping only its own
        // intent type.
        return merge(
            intentProcessor.run {
                // Only the first report intent triggers the initial load
                flow.filterIsInstance<ReportFilterIntent>().take(1).flatMapLatest {
                    getUserLoyaltyPointsReportHistory()
                }
            },
            intentProcessor.run {
                // Unlike the report branch, every AlertFilterIntent reloads, and flatMapLatest
                // cancels a load still running when a newer one arrives.
                flow.filterIsInstance<AlertFilterIntent>().flatMapLatest {
                    getUserLoyaltyPointsReportHistory()
                }
            },
            intentProcessor.run {
                flow.filterIsInstance<BackIntent>().flatMapLatest {
                    onBack()
                }
            },
            intentProcessor.run {
                flow.filterIsInstance<FrequentQuestionsIntent>().flatMapLatest {
                    onOpenFrequentQuestions()
                }
            }
        )
    }
}
