package session

import locale.LocaleProvider
import nana.client.integration.userModel.UserModel

/** The signed-in user. */
object UserSession {
    fun getInstance() = this

    val userId: String? get() = getUser().userId

    fun getUser(): UserModel = LocaleProvider.getUserModel()

    fun saveUser(model: UserModel) = LocaleProvider.saveUserModel(model)
}
