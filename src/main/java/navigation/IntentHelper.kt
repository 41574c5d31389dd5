package navigation

import android.app.Activity
import sa.pellario.home.presentation.HomeActivity

/** Opens the app's screens from anywhere. */
object IntentHelper {
    fun openMainScreen(activity: Activity) = HomeActivity.launch(activity)
}
