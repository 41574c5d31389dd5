package wx

import com.google.gson.annotations.SerializedName
import config.ConfigItem
import w9.GpsAccuracyMessage

/** The backend's system config, kept in the preferences and in AppController.cachedConfig. */
class CachedConfig(
    val constants: Constants? = null,
    val android: AndroidSettings? = null,
    @SerializedName("location_config") private val locationConfig: LocationConfig? = null
) {
    fun getLocationConfig() = locationConfig

    class Constants(
        @SerializedName("address_names") val addressNames: List<ConfigItem>? = null,
        @SerializedName("gps_accuracy_messages") val gpsAccuracyMessages: List<GpsAccuracyMessage>? = null
    )

    /** The Android app's update policy: a forced update blocks the app until the store's version is installed. */
    class AndroidSettings(
        @SerializedName("force_update") val isForceUpdate: Boolean = false,
        @SerializedName("update_title") val updateTitle: String? = null,
        @SerializedName("update_description") val updateDescription: String? = null
    )

    /** maxRadius: metres an address may move from its saved point and keep its details. */
    class LocationConfig(@SerializedName("max_radius") private val maxRadius: Int = 0) {
        fun getMaxRadius() = maxRadius
    }
}
