package tracking

import android.content.Context
import analytics.AddressAnalytics
import com.norlaria.nanamarket.AppController

/** The login and registration events, sent through the app's analytics. */
class TrackingManager private constructor() {

    fun init() = AddressAnalytics.getInstance()
        .initRudder(AppController.isDebug, AppController.RUDDER_WRITE_KEY, AppController.RUDDER_PLANE_URL)

    // The analytics client lives as long as the app: a screen has nothing to release.
    fun release() {}

    fun trackEmailSubmit(email: String, context: Context) =
        AddressAnalytics.getInstance().track("email_submitted")

    fun trackRegistrationComplete(name: String, email: String, context: Context) =
        AddressAnalytics.getInstance().track("registration_completed", "with_email=${email.isNotEmpty()}")

    companion object {
        private val instance = TrackingManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
