/*
 * String keys and grant-type values shared across the app.
 */
package ya

object AppConstants {
    const val CURRENT_LOCATION = "physical_location"
    const val SYSTEM_CONFIG_KEY = "SYSTEM_CONFIG"
    const val GRANT_REFRESH_TOKEN = "refresh_token"
    const val GRANT_ACTIVATION_CODE = "activation_code"
}
