/*
 * Two injectable use cases, each called like a function, send one named event to AddressAnalytics.
 * Source and user are joined into one string, where a null shows as "null".
 */
package pb

import analytics.AddressAnalytics
import javax.inject.Inject

class InstantChatScreenLoadedEventUseCase @Inject constructor() {
    operator fun invoke(source: String?, userId: String?) =
        AddressAnalytics.getInstance().track("instant_chat_screen_loaded", "source=$source user=$userId")
}

class ContactUsOnWhatsAppButtonClickedEventUseCase @Inject constructor() {
    operator fun invoke(source: String?, userId: String?) =
        AddressAnalytics.getInstance().track("contact_us_on_whatsapp_button_clicked", "source=$source user=$userId")
}
