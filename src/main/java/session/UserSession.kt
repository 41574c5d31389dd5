package session

import locale.LocaleProvider
import nana.client.integration.userModel.UserModel

/** The signed-in user as the device keeps it. */
object UserSession {
    fun getInstance() = this

    val userId: String? get() = getUser().userId

    @JvmStatic
    fun getUser(): UserModel = LocaleProvider.getUserModel()

    @JvmStatic
    fun saveUser(model: UserModel) = LocaleProvider.saveUserModel(model)
}
