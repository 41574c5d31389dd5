package guest

import nana.client.integration.userModel.UserModel

/** A guest browses without a session: no user token. */
object GuestUserChecker {
    fun isGuest(user: UserModel): Boolean = user.userToken.isBlank()

    /** Whether the user shopping in the store is a guest. */
    fun execute(storeId: String?): Boolean = isGuest(locale.LocaleProvider.getUserModel())
}
