package sa.pellario.home.presentation

import hj.VoteRequest
import kotlinx.coroutines.flow.FlowCollector
import ov.OperationResult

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
        val latitude = message.text
        val longitude = message.latitude
        val accuracy = message.longitude
        val result = model.voteForSupportAddressUseCase(
            VoteRequest(
                latitude = latitude,
                longitude = longitude,
                accuracy = accuracy,
            ),
        )
        collector.emit(
            when (result) {
                is OperationResult.Failure -> HomeEffect.VoteResult.Failure(result.value.message ?: "Error")
                is OperationResult.Success -> HomeEffect.VoteResult.Success(false)
            },
        )
    }
}
