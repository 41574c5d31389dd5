package sa.pellario.home.presentation

import hj.VoteRequest
import kotlinx.coroutines.flow.FlowCollector
import outcome.Outcome

class LocationSubmitState(
    private val model: HomeViewModel,
    private val message: HomeMessage.ToastMessage,
) {
    /**
     * Emits exactly one VoteResult per call. A failure without a message falls back to the text
     * "Error", and success always carries false.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(collector: FlowCollector<HomeEffect>) {
        val latitude = message.latitude
        val longitude = message.longitude
        val accuracy = message.accuracy
        val result = model.voteForSupportAddressUseCase(
            VoteRequest(
                latitude = latitude,
                longitude = longitude,
                accuracy = accuracy,
            ),
        )
        collector.emit(
            when (result) {
                is Outcome.Failure -> HomeEffect.VoteResult.Failure(result.error.message ?: "Error")
                is Outcome.Success -> HomeEffect.VoteResult.Success(false)
            },
        )
    }
}
