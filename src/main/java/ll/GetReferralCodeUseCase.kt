package ll

import javax.inject.Inject
import locale.LocaleProvider

/** The referral code the user came with, kept on the user model. */
class GetReferralCodeUseCase @Inject constructor() {
    operator fun invoke(): String? = LocaleProvider.getUserModel().referralCode
}
