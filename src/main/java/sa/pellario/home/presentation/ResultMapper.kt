/*
 * Runs unratedOrdersUseCase once and emits exactly one effect: Result.Failure with the error or
 * Result.Success with the value, depending on the outcome.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import outcome.Outcome

internal suspend fun HomeViewModel.ResultMapper(
    collector: FlowCollector<HomeEffect>,
) {
    collector.emit(
        when (val data = unratedOrdersUseCase(Unit)) {
            is Outcome.Failure -> HomeEffect.Result.Failure(data.error)
            is Outcome.Success -> HomeEffect.Result.Success(data.value)
        }
    )
}
