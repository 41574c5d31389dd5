package cache

import com.norlaria.nanamarket.AppController

/** What the app keeps from the backend between screens: the system config, until it is loaded anew. */
class AppCache private constructor() {
    fun reset() {
        AppController.cachedConfig = null
    }

    companion object {
        private val instance = AppCache()

        fun getInstance() = instance
    }
}
