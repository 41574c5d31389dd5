package signup

import jn.Reducer
import nana.client.auth.boundaries.model.Auth
import nana.client.countries.boundaries.model.Country
import nana.client.userData.boundaries.model.User

/** The login screen: the user's country, whether the terms were accepted, the number's error, a call in progress. */
data class SignUpViewState(
    val country: Country? = null,
    val agreementsAccepted: Boolean = false,
    val loading: Boolean = false,
    val phoneError: Int? = null,
    val error: Throwable? = null,
)

data class SignUpIntent(val phone: String?)
object AcceptAgreementsIntent
object ShowAgreementsIntent
object InvertLanguageIntent
data class SignUpLaterIntent(val isSkipped: Boolean)
data class MobileNumberClickedIntent(val isEnabled: Boolean)
object CountryOpenedIntent
data class ValuePropositionViewedIntent(val locale: String)
data class ValuePropositionSwipedIntent(val oldPosition: Int, val newPosition: Int, val locale: String)

data class CurrentCountryResult(val country: Country) : Reducer<SignUpViewState> {
    override fun reduce(state: SignUpViewState) = state.copy(country = country)
}

object SignUpStartedResult : Reducer<SignUpViewState> {
    override fun reduce(state: SignUpViewState) = state.copy(loading = true, phoneError = null, error = null)
}

/** The number was sent: the user and the device's session go on to verification. */
data class SignUpResult(val result: Pair<User, Auth>)

data class InvalidPhoneNumberResult(val error: nana.client.signUp.domain.PhoneNumberValidationException) : Reducer<SignUpViewState> {
    override fun reduce(state: SignUpViewState) = state.copy(loading = false, phoneError = error.code)
}

data class SignUpFailedResult(val error: Throwable) : Reducer<SignUpViewState> {
    override fun reduce(state: SignUpViewState) = state.copy(loading = false, error = error)
}

/** A user who may skip went on without signing up. */
object SignUpPostponedResult

object MobileNumberSkippedResult

object LanguageInvertedResult

data class AgreementsResult(val accepted: Boolean) : Reducer<SignUpViewState> {
    override fun reduce(state: SignUpViewState) = state.copy(agreementsAccepted = accepted)
}

/** The terms and privacy policy are to be shown for acceptance. */
object ShowAgreementsResult
