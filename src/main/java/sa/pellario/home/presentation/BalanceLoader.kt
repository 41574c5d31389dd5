package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import outcome.Outcome

/** The user's loyalty balance; a balance that could not be read shows nothing. */
class BalanceLoader(private val model: HomeViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Any?>) {
        val balance = model.getLoyaltyBalanceUseCase()
        if (balance is Outcome.Success) collector.emit(HomeEffect.LoyaltyBalance(balance.value))
    }
}
