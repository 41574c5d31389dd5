package ya

import android.app.Activity
import android.content.Intent
import com.norlaria.nanamarket.login.SplashActivity

/** Starts the app over from the splash, in a new task, handing on the mobile number to edit. */
fun Activity.navigateToSplash(mobileNumber: String) {
    startActivity(
        Intent(this, SplashActivity::class.java)
            .putExtra("MOBILE_NUMBER", mobileNumber)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )
}
