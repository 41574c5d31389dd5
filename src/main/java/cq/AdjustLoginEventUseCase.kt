package cq

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import javax.inject.Inject

/** Reports a sign-in to Adjust, with the user and whether the account is new. */
class AdjustLoginEventUseCase @Inject constructor() {
    fun execute(userId: String, isNewUser: Boolean) {
        val event = AdjustEvent(LOGIN_EVENT_TOKEN)
        event.addCallbackParameter("user_id", userId)
        event.addCallbackParameter("is_new_user", isNewUser.toString())
        Adjust.trackEvent(event)
    }

    companion object {
        const val LOGIN_EVENT_TOKEN = "login"
    }
}
