/*
 * Builds the address-added and address-edited events and sends them through the shared
 * AddressAnalytics track. They are therefore logged only after that logger is enabled. The helper
 * itself is one lazily created instance.
 */
package analytics

import org.json.JSONArray

/**
 * The events sent when an address is added or edited on the map.
 */
class AddressEventHelper private constructor() {

    /**
     * Country and country code are joined with a slash, e.g. country=Spain/ES. Coordinates are
     * written as at=lat,lng.
     */
    fun trackAddressAdded(
        city: String?, country: String?, isSupported: Boolean, countryCode: String?,
        district: String?, storeNames: JSONArray, mapSource: String, latitude: Double, longitude: Double
    ) = AddressAnalytics.getInstance().track(
        "address_added",
        "city=$city country=$country/$countryCode district=$district supported=$isSupported " +
                "stores=$storeNames source=$mapSource at=$latitude,$longitude"
    )

    fun trackAddressEdited(mapSource: String, latitude: Double, longitude: Double) =
        AddressAnalytics.getInstance().track("address_edited", "source=$mapSource at=$latitude,$longitude")

    companion object {
        private val shared by lazy { AddressEventHelper() }
        fun getInstance(): AddressEventHelper = shared
    }
}
