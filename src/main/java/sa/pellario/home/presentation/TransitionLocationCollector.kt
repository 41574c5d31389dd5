/*
 * Translates each upstream Outcome into one LocationCheckResult, and asks the view model for its
 * address vote only when a success holds no components.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import outcome.Outcome

/**
 * Maps stores results to HomeEffect.LocationCheckResult values; an empty result
 * falls back to the view model's address check.
 */
class TransitionLocationCollector(
    private val downstream: FlowCollector<HomeEffect.LocationCheckResult>,
    private val model: HomeViewModel
) : FlowCollector<Any?> {
    /**
     * Values that are neither Success nor Failure throw, which ends the upstream collection.
     */
    override suspend fun emit(value: Any?) = when (value) {
        is Outcome.Success<*> -> {
            // A null list and an empty list both yield LocationSupported; a non-list value makes
            // this cast throw.
            val components = value.value as List<*>?
            downstream.emit(when {
                components != null && components.isNotEmpty() -> HomeEffect.LocationCheckResult.StoresFound(components)
                else -> HomeEffect.LocationCheckResult.LocationSupported(model.isAddressVoted())
            })
        }
        is Outcome.Failure -> downstream.emit(HomeEffect.LocationCheckResult.LocationError(value.error))
        else -> throw NoWhenBranchMatchedException()
    }
}
