package utils

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.widget.ProgressBar
import androidx.collection.ArrayMap
import com.norlaria.nanamarket.constructor.Staff
import com.norlaria.nanamarket.chat.firebase.model.ChatOrderUnSeenNumber

object Utils {
    private val unseenChatNumbers = ArrayMap<String, ChatOrderUnSeenNumber>()

    /** The unread chat messages of each order, by order id. */
    @JvmStatic
    fun unseenChatNumbers(): ArrayMap<String, ChatOrderUnSeenNumber> = unseenChatNumbers

    @JvmStatic
    fun tintProgress(progressBar: ProgressBar, color: String) {
        progressBar.progressTintList = ColorStateList.valueOf(Color.parseColor(color))
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** The order's staff member in the given role (the current one), or an empty one. */
    @JvmStatic
    fun getStaffInfo(staff: List<Staff>?, role: String?): Staff =
        staff?.firstOrNull { it.staff_postion == role } ?: staff?.lastOrNull() ?: Staff()

    /** Whether the realtime database may be read: a user is signed in. */
    @JvmStatic
    fun isFirebaseSignedIn(): Boolean = !locale.LocaleProvider.getUserModel().userToken.isNullOrEmpty()
}
