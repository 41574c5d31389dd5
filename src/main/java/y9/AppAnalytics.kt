package y9

import android.util.Log
import com.norlaria.nanamarket.store.model.Store

/** The app's store events. The analytics SDK is not part of this build, so they go to the log. */
class AppAnalytics private constructor() {

    fun trackCategorySelected(categoryId: String) = Log.d(TAG, "category_selected category=$categoryId")

    fun trackStoreCategory(store: Store?, categoryName: String?) =
        Log.d(TAG, "store_category store=${store?.storeId} category=$categoryName")

    companion object {
        private const val TAG = "AppAnalytics"
        private val shared by lazy { AppAnalytics() }

        @JvmStatic
        fun getInstance(): AppAnalytics = shared
    }
}
