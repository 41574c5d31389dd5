package localization

import java.util.Locale

/** The locale of the user's language, for the screens that set an SDK's language. */
object LocaleProvider {
    fun getCurrentLocale(): Locale = locale.LocaleProvider.currentLocale()
}
