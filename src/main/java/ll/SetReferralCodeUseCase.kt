package ll

import com.norlaria.nanamarket.AppController
import javax.inject.Inject

/** Keeps the referral code a link brought, for the sign-up that follows. */
class SetReferralCodeUseCase @Inject constructor() {
    operator fun invoke(code: String) {
        AppController.preferences.edit().putString(REFERRAL_CODE_KEY, code).apply()
    }

    companion object {
        const val REFERRAL_CODE_KEY = "referral_code"
    }
}
