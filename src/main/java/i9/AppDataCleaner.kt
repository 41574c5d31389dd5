package i9

import locale.LocaleProvider
import nana.client.integration.userModel.UserModel

/** Forgets the signed-out user's data kept on the device. */
object AppDataCleaner {
    fun clear() {
        val language = LocaleProvider.getUserModel().language
        LocaleProvider.saveUserModel(UserModel(language = language))
    }
}
