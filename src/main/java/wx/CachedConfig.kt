package wx

import com.google.gson.annotations.SerializedName
import config.ConfigItem
import w9.GpsAccuracyMessage

/** The backend's system config, kept in the preferences and in AppController.cachedConfig. */
class CachedConfig(
    val constants: Constants? = null,
    val android: AndroidSettings? = null,
    @SerializedName("location_config") private val locationConfig: LocationConfig? = null,
    @SerializedName("replacements") private val snapshot: Snapshot? = null,
    @SerializedName("replacement_types") val replacementTypes: List<changeoptions.ReplacementListItem>? = null,
    @SerializedName("app_settings") val settings: Settings? = null
) {
    /** The checkout's settings: loyalty points turned off, order tracking on. */
    class Settings(
        @SerializedName("disable_loyalty") val disableLoyalty: Int = 0,
        @SerializedName("mixpanel_enabled") val mixpanelEnabled: Boolean = false
    )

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
