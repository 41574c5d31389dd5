package up

import guest.GuestUserChecker
import javax.inject.Inject
import locale.LocaleProvider
import nana.client.userData.boundaries.model.User

/** Whether the user skipped signing in (a guest). */
class IsSkipUser @Inject constructor() {
    operator fun invoke(): Boolean = GuestUserChecker.isGuest(LocaleProvider.getUserModel())
}

/** The signed-in user, from the saved user model; null for a guest. */
class GetUserUseCase @Inject constructor() {
    operator fun invoke(): User? = LocaleProvider.getUserModel().takeUnless(GuestUserChecker::isGuest)?.run {
        User(id = userId, guestId = guestId, name = userName, email = userEmail, mobile = userMobile, pic = profilePic, isNewUser = isNewUser)
    }
}
