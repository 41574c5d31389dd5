package language

import javax.inject.Inject
import locale.LocaleProvider

/** The language the user chose for the app. */
class GetSelectedLanguageUseCase @Inject constructor() {
    suspend operator fun invoke(): String = LocaleProvider.getUserModel().language
}
