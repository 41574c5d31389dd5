/*
 * Handles a help-center section click by calling the view model's cancelOrderOnMessageFor with the
 * clicked section's id.
 */
package sa.pellario.home.presentation

import kotlinx.coroutines.flow.FlowCollector

class ApplyOrderSuspend(
  private val model: HomeViewModel,
  private val message: HomeMessage.HelpCenterSectionClicked
) {
  suspend operator fun invoke(collector: FlowCollector<HomeEffect>) {
    val orderId: String = message.sectionId
    model.cancelOrderOnMessageFor(orderId)
  }
}
