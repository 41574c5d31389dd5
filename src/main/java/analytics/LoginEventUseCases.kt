/*
 * Injectable wrappers, one per login or onboarding event. Each passes a fixed event name and its
 * fields to the shared AddressAnalytics track. Some are invoked as functions and the others
 * through send.
 */
package analytics

import javax.inject.Inject

class AppLanguageChangedEventUseCase @Inject constructor() {
    operator fun invoke() = AddressAnalytics.getInstance().track("app_language_changed")
}

class EnterMobileNumberSkippedEventUseCase @Inject constructor() {
    fun send() = AddressAnalytics.getInstance().track("enter_mobile_number_skipped")
}

class InvalidMobileNumberEnteredUseCase @Inject constructor() {
    /**
     * The entered number is written into the event line exactly as given.
     */
    fun send(mobile: String) = AddressAnalytics.getInstance().track("invalid_mobile_number_entered", "mobile=$mobile")
}

class MobileNumberFieldClickedEventUseCase @Inject constructor() {
    fun send(isEnabled: Boolean) = AddressAnalytics.getInstance().track("mobile_number_field_clicked", "enabled=$isEnabled")
}

class ValuePropositionScreenViewedUseCase @Inject constructor() {
    operator fun invoke(locale: String) = AddressAnalytics.getInstance().track("value_proposition_viewed", "locale=$locale")
}

class ValuePropositionScreenSwipedEventUseCase @Inject constructor() {
    /**
     * Both pager positions are logged, so oldPosition 0 and newPosition 1 give from=0 to=1.
     */
    fun send(locale: String, oldPosition: Int, newPosition: Int) =
        AddressAnalytics.getInstance().track("value_proposition_swiped", "locale=$locale from=$oldPosition to=$newPosition")
}
