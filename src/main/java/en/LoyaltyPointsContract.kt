package en

import jn.Reducer
import nana.client.loyaltyPoints.data.dtos.LoyaltyPointsResult
import nana.client.loyaltyPoints.data.dtos.Question

/** The loyalty points screen: the user's report, while it loads, or why it failed. */
data class LoyaltyPointsState(
    val loading: Boolean = false,
    val report: LoyaltyPointsResult? = null,
    val error: Throwable? = null,
)

/** The screen opened: load the report. */
object ReportFilterIntent

/** The error alert's retry: load the report again. */
object AlertFilterIntent

object BackIntent

object FrequentQuestionsIntent

object LoadingState : Reducer<LoyaltyPointsState> {
    override fun reduce(state: LoyaltyPointsState) = state.copy(loading = true, error = null)
}

data class ReportLoaded(val report: LoyaltyPointsResult) : Reducer<LoyaltyPointsState> {
    override fun reduce(state: LoyaltyPointsState) = state.copy(loading = false, report = report, error = null)
}

data class ErrorState(val throwable: Throwable) : Reducer<LoyaltyPointsState> {
    override fun reduce(state: LoyaltyPointsState) = state.copy(loading = false, error = throwable)
}

object BackEffect

object FrequentQuestionsEffect

/** The frequent questions screen. */
data class FrequentQuestionsState(
    val loading: Boolean = false,
    val questions: List<Question> = emptyList(),
    val error: Throwable? = null,
)

object FetchQuestionsIntent

/** The questions are being fetched. */
object CloseReplacementsEvent : Reducer<FrequentQuestionsState> {
    override fun reduce(state: FrequentQuestionsState) = state.copy(loading = true, error = null)
}

data class QuestionsLoaded(val questions: List<Question>) : Reducer<FrequentQuestionsState> {
    override fun reduce(state: FrequentQuestionsState) = state.copy(loading = false, questions = questions)
}

data class ErrorEvent(val throwable: Throwable) : Reducer<FrequentQuestionsState> {
    override fun reduce(state: FrequentQuestionsState) = state.copy(loading = false, error = throwable)
}

/** The frequent questions screen's back effect. */
object CustomProductAdapter
