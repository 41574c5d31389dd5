package utils

import android.content.Context
import android.content.res.Resources
import com.google.firebase.database.FirebaseDatabase
import com.norlaria.nanamarket.AppController
import locale.LocaleProvider
import storage.StoreDatabase

object AppStateUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** Writes the user's presence ("Online", ...) where the chat reads it. */
    fun updateOnlineStatus(status: String, database: FirebaseDatabase) {
        val userId = LocaleProvider.getUserModel().userId
        if (userId.isNullOrBlank()) return
        database.getReference("users").child(userId).child("status").setValue(status)
    }

    /** The number of items in the current store's active cart list. */
    fun getCartItemCount(): Int {
        val storeId = AppController.currentStore?.storeId
        return StoreDatabase.getListItems(StoreDatabase.getActiveListId(storeId), storeId).size
    }
}
