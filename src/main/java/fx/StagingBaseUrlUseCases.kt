package fx

import com.norlaria.nanamarket.AppController
import javax.inject.Inject

/** The preference that points the app at another backend; the network module reads it on each request. */
const val STAGING_BASE_URL_KEY = "STAGING_BASE_URL"

class GetStagingBaseUrlUseCase @Inject constructor() {
    fun execute(params: Unit): String? = AppController.preferences.getString(STAGING_BASE_URL_KEY, null)
}

class SetStagingBaseUrlUseCase @Inject constructor() {
    fun execute(url: String) {
        AppController.preferences.edit().putString(STAGING_BASE_URL_KEY, url).apply()
    }
}
