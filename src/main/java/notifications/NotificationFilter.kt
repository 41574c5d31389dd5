package notifications

import android.content.Context
import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Braze shows its own campaign pushes; the app's service then leaves them alone. */
object NotificationFilter {
    @JvmStatic
    fun isSuppressed(context: Context, message: RemoteMessage): Boolean =
        BrazeFirebaseMessagingService.handleBrazeRemoteMessage(context, message)
}
