package utils

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.norlaria.nanamarket.AppState
import com.google.firebase.database.FirebaseDatabase
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.constructor.Statistic
import locale.LocaleProvider
import java.util.Locale
import storage.StoreDatabase

/** Where a product list shows: its screen, the section it stands for (source) and its category. */
data class ScreenNameType(val type: Int, val screen: String, val categoryId: String?, val source: String?, val subCategoryId: String?)

object AppStateUtils {
    private var initialized = false

    /** Whether a screen that needs the app's state set it up already. */
    fun isInitialized() = initialized

    fun initialize() {
        initialized = true
    }
    fun getScreenNameType(type: Int, screen: String, categoryId: String?, source: String?, subCategoryId: String?) =
        ScreenNameType(type, screen, categoryId, source, subCategoryId)

    /** Whether the screen of that class is on top of one of the app's tasks. */
    @JvmStatic
    fun isActivityRunning(className: String, context: Context): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).appTasks
            .any { it.taskInfo.topActivity?.className == className }

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** Tints the view's background with the colour (#RRGGBB). */
    fun setHexColor(view: View?, hex: String) {
        view?.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor(hex))
    }

    /** Where a list's products are opened from (page type, search term, category, brand, place), sent with their details. */
    fun createStatistic(type: Int, searchTerm: String, categoryId: String?, brandId: String?, position: Int?) =
        Statistic(type, searchTerm, categoryId, brandId, position)

    /** Writes the user's presence ("Online", ...) where the chat reads it. */
    fun updateOnlineStatus(status: String, database: FirebaseDatabase) {
        val userId = LocaleProvider.getUserModel().userId
        if (userId.isNullOrBlank()) return
        database.getReference("users").child(userId).child("status").setValue(status)
    }

    /** Saves the app's state (0 once the user has logged out). */
    fun setState(context: Context?, state: Int) {
        context?.getSharedPreferences(AppController.PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()?.putInt("APP_STATE", state)?.apply()
    }

    /** The number of items in the current store's active cart list. */
    fun getCartItemCount(): Int {
        val storeId = AppController.currentStore?.storeId
        return StoreDatabase.getListItems(StoreDatabase.getActiveListId(storeId), storeId).size
    }

    /** A clip's length or position, "m:ss" (e.g. 75000 ms is "1:15"). */
    fun formatDuration(millis: Int): String {
        val seconds = millis / 1000
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60)
    }

    /** In the dark look, text turns light and other views take a dark background; the light look keeps the layout's colours. */
    @JvmStatic
    fun applyState(view: View, state: AppState) {
        if (state != AppState.Dark) return
        if (view is TextView) view.setTextColor(Color.WHITE) else view.setBackgroundColor(Color.DKGRAY)
    }
}
