package wx

import com.google.gson.annotations.SerializedName
import config.ConfigItem
import w9.GpsAccuracyMessage

/** The backend's system config, kept in the preferences and in AppController.cachedConfig. */
class CachedConfig(
    val constants: Constants? = null,
    val android: AndroidSettings? = null,
    @SerializedName("location_config") private val locationConfig: LocationConfig? = null,
    @SerializedName("replacements") private val snapshot: Snapshot? = null
) {
    fun getLocationConfig() = locationConfig

    fun getCurrentSnapshot() = snapshot

    /** How replacements are offered when a product is put in the cart. */
    class Snapshot(
        @SerializedName("pas_enabled") private val pasEnabled: Boolean = false,
        @SerializedName("replacement_activation") private val replacementActivation: Int = 0
    ) {
        fun isPasEnabled() = pasEnabled

        fun getReplacementActivation() = replacementActivation
    }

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
