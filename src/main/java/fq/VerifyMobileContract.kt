package fq

import jn.Reducer
import nana.client.auth.boundaries.model.Auth
import nana.client.userData.boundaries.model.User
import nana.client.verifyMobile.presentation.ViewEvent

/** The verify mobile screen: the number, whether a code is being checked or sent, and the last error. */
data class ViewState(
    val mobile: String = "",
    val loading: Boolean = false,
    val codeSent: Boolean = false,
    val error: String? = null,
)

data class LaunchEvent(val user: User, val auth: Auth) : ViewEvent
object NeedHelpEvent : ViewEvent
object LeaveScreenEvent : ViewEvent
object ExitEvent : ViewEvent
object OtpSmsEvent : ViewEvent
object OtpCallEvent : ViewEvent
data class OtpChangedEvent(val otp: String) : ViewEvent

data class MobileLoaded(val mobile: String) : Reducer<ViewState> {
    override fun reduce(state: ViewState) = state.copy(mobile = mobile)
}

object OtpLoading : Reducer<ViewState> {
    override fun reduce(state: ViewState) = state.copy(loading = true, error = null)
}

object OtpSent : Reducer<ViewState> {
    override fun reduce(state: ViewState) = state.copy(loading = false, codeSent = true)
}

data class OtpError(val message: String) : Reducer<ViewState> {
    override fun reduce(state: ViewState) = state.copy(loading = false, error = message)
}

/** The code was right: the session is saved, the number goes back to the login. */
data class VerifiedEffect(val mobile: String)

data class OpenSupportChatEffect(val userId: String, val firebaseToken: String)

/** Back to the login to edit the number. */
data class LeaveEffect(val mobile: String)

/** Out of the login, home. */
object ExitEffect
