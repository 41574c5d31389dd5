/*
 * Toggles the saved language through SetSelectedLanguageUseCase.
 */
package language

import javax.inject.Inject
import locale.LocaleProvider
import locale.SetSelectedLanguageUseCase

/** Switches the app between English and Arabic. */
class InvertLanguageUseCase @Inject constructor(private val setSelectedLanguage: SetSelectedLanguageUseCase) {
    /**
     * Any language other than "ar" becomes "ar", including a code that is neither "en" nor "ar".
     */
    operator fun invoke() = setSelectedLanguage(if (LocaleProvider.getUserModel().language == "ar") "en" else "ar")
}
