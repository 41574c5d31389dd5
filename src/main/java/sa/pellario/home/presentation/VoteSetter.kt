/*
 * Records a vote change's approval result on the view model first, then emits a Changed vote
 * effect carrying that same value.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<HomeEffect>.setVote(
    viewModel: HomeViewModel, vote: HomeMessage.ChangeVote
){
    val approved = vote.approved()
    viewModel.setAddressVote(approved)
    emit(HomeEffect.VoteStatus.Changed(approved))
}
