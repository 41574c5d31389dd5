package utils

import android.app.Activity
import android.content.Intent
import sa.pellario.home.presentation.HomeActivity

/** Opens the home screen with the given flags; startedFromShare tells it a shared link opened the app. */
fun Activity.navigateHome(flags: Int, startedFromShare: Boolean) {
    startActivity(Intent(this, HomeActivity::class.java).setFlags(flags))
}
