/*
 * Injectable wrappers that send help center events through the shared AddressAnalytics logger.
 */
package analytics

import javax.inject.Inject

class HelpCenterScreenLoadedEventUseCase @Inject constructor() {
    /**
     * Null order ids are dropped before logging, so ["5", null] logs orders=[5].
     */
    operator fun invoke(orderIds: List<String?>) =
        AddressAnalytics.getInstance().track("help_center_screen_loaded", "orders=${orderIds.filterNotNull()}")
}

class InstantChatSectionClickedEventUseCase @Inject constructor() {
    operator fun invoke(userId: String?) =
        AddressAnalytics.getInstance().track("instant_chat_section_clicked", "user=$userId")
}
