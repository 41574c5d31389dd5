package analytics

import android.util.Log

/** Search events. The analytics SDK is not part of this build, so they go to the log. */
class SearchAnalytics private constructor() {

    fun trackSearchResults(keyword: String, isEmpty: Boolean) {
        Log.d(TAG, "search_results keyword=$keyword empty=$isEmpty")
    }

    companion object {
        private const val TAG = "SearchAnalytics"
        private val shared by lazy { SearchAnalytics() }

        @JvmStatic
        fun getInstance(): SearchAnalytics = shared
    }
}
