package locale

import com.google.gson.Gson
import com.norlaria.nanamarket.AppController
import java.util.Locale
import nana.client.integration.userModel.UserModel

/** The signed-in (or guest) user, kept in the app's preferences as JSON. */
object LocaleProvider {
    private const val USER_KEY = "USER_MODEL"
    private var user: UserModel? = null

    @JvmStatic
    fun getUserModel(): UserModel =
        user ?: (AppController.preferences.getString(USER_KEY, null)
            ?.let { Gson().fromJson(it, UserModel::class.java) } ?: UserModel()).also { user = it }

    /** The locale of the user's language. */
    @JvmStatic
    fun currentLocale(): Locale = Locale(getUserModel().language)

    /** The store the user has open. */
    @JvmStatic
    fun getStoreId(): String? = session.StoreSession.storeId

    /** The user's and the language's use cases, handed over at start (UserUseCasesInitializer). */
    var userUseCases: usecases.UserUseCases? = null
        private set
    var localeUseCases: usecases.LocaleUseCases? = null
        private set

    fun setUserUseCases(useCases: usecases.UserUseCases) {
        userUseCases = useCases
    }

    fun setLocaleUseCases(useCases: usecases.LocaleUseCases) {
        localeUseCases = useCases
    }

    @JvmStatic
    fun saveUserModel(model: UserModel) {
        user = model
        AppController.preferences.edit().putString(USER_KEY, Gson().toJson(model)).apply()
    }
}
