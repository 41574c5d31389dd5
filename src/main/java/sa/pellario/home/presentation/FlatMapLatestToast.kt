/*
 * Forwards into this collector every effect emitToastEffects produces for the given toast,
 * suspending in emitAll until that inner flow completes.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

suspend fun FlowCollector<HomeEffect>.flatMapLatestToast(
    viewModel: HomeViewModel,
    toast: HomeMessage.ToastMessage
) {
    val toastEffectsFlow = flow<HomeEffect> { emitToastEffects(viewModel, toast) }
    emitAll(toastEffectsFlow)
}
