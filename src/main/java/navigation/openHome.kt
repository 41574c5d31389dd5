package navigation

import android.app.Activity
import android.content.Intent
import sa.pellario.home.presentation.HomeActivity

/** Opens the home screen with the given intent flags. */
fun Activity.openHome(flags: Int) {
    startActivity(Intent(this, HomeActivity::class.java).addFlags(flags))
}
