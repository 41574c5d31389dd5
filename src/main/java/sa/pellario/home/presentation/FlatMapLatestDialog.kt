/*
 * Forwards into this collector every effect emitDialogEffects produces for the view model,
 * wrapping it in a flow and suspending in emitAll until that flow completes.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

suspend fun FlowCollector<HomeEffect>.flatMapLatestDialog(
    viewModel: HomeViewModel, dialog: HomeMessage.DialogMessage
){

    val dialogEffectsFlow = flow<HomeEffect> { emitDialogEffects(viewModel) }
    emitAll(dialogEffectsFlow)
}
