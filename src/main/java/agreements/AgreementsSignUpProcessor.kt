package agreements

import com.norlaria.nanamarket.AppController
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import signup.AgreementsResult
import signup.ShowAgreementsResult

/** The terms of use and privacy policy a user accepts before signing up; the acceptance is kept on the device. */
class AgreementsSignUpProcessor @Inject constructor() {
    fun results(): Flow<Any> = flow { emit(AgreementsResult(AppController.preferences.getBoolean(KEY, false))) }

    fun showAgreements(): Flow<Any> = flow { emit(ShowAgreementsResult) }

    fun acceptAgreements(): Flow<Any> = flow {
        AppController.preferences.edit().putBoolean(KEY, true).apply()
        emit(AgreementsResult(true))
    }

    private companion object {
        const val KEY = "SIGN_UP_AGREEMENTS_ACCEPTED"
    }
}
