/*
 * Each invocation calls the view model's onRateAppButtonClickedFor handler and returns once that
 * call completes.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class TransitionCollector(
    private val model: HomeViewModel,
) {
    suspend operator fun invoke(collector: FlowCollector<HomeEffect>) {
        model.onRateAppButtonClickedFor()
    }
}
