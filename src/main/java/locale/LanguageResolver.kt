package locale

import android.content.Context
import com.norlaria.nanamarket.AppController

/** The app's language: the user's choice, saved on the user model and applied to the resources. */
object LanguageResolver {

    fun initialize(context: Context) = AppController.applyLocale(context)

    /** The language the app shows: the user's saved one. */
    fun resolve(context: Context): String = LocaleProvider.getUserModel().language

    fun setLocale(context: Context, language: String) {
        val user = LocaleProvider.getUserModel()
        user.language = language
        LocaleProvider.saveUserModel(user)
        AppController.applyLocale(context)
    }
}
