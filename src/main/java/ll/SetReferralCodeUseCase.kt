package ll

import javax.inject.Inject
import locale.LocaleProvider

/** Keeps the referral code a link brought on the user model, for the sign-up that follows. */
class SetReferralCodeUseCase @Inject constructor() {
    operator fun invoke(code: String) {
        LocaleProvider.saveUserModel(LocaleProvider.getUserModel().apply { referralCode = code })
    }
}
