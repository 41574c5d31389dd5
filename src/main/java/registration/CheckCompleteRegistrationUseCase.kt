package registration

import javax.inject.Inject
import locale.LocaleProvider

/** Whether the signed-in user still has to complete the registration: it gives the user a name. */
class CheckCompleteRegistrationUseCase @Inject constructor() {
    suspend operator fun invoke(): Boolean = LocaleProvider.getUserModel().let { it.userToken.isNotBlank() && it.userName.isNullOrBlank() }
}
