package locale

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Saves the language the user chose and applies it to the app's resources. */
class SetSelectedLanguageUseCase @Inject constructor(@ApplicationContext private val context: Context) {
    operator fun invoke(language: String) = LanguageResolver.setLocale(context, language)
}
