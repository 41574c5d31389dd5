package wx

import com.google.gson.annotations.SerializedName
import config.ConfigItem
import w9.GpsAccuracyMessage

/** The backend's system config, kept in the preferences and in AppController.cachedConfig. */
class CachedConfig(
    val constants: Constants? = null,
    @SerializedName("app_settings") private val appSettings: AppSettings? = null
) {
    fun appSettings() = appSettings

    class Constants(
        @SerializedName("address_names") val addressNames: List<ConfigItem>? = null,
        @SerializedName("gps_accuracy_messages") val gpsAccuracyMessages: List<GpsAccuracyMessage>? = null
    )

    class AppSettings(@SerializedName("force_update") private val forceUpdate: Boolean = false) {
        fun isForceUpdate() = forceUpdate
    }
}
