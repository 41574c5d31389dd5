package utils

import android.content.Context
import android.content.res.Resources
import com.google.firebase.database.FirebaseDatabase
import locale.LocaleProvider

object AppStateUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** Writes the user's presence ("Online", ...) where the chat reads it. */
    fun updateOnlineStatus(status: String, database: FirebaseDatabase) {
        val userId = LocaleProvider.getUserModel().userId
        if (userId.isNullOrBlank()) return
        database.getReference("users").child(userId).child("status").setValue(status)
    }
}
