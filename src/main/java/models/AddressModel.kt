package models

/**
 * An address as the create/update call returns it and as it is made the active one.
 */
data class AddressModel(
    val id: String? = null,
    val kind: String? = null,
    val title: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val city: String? = null,
    val accuracy: Int? = null,
    val location: String? = null,
    val apartment: String? = null,
    val addressType: String? = null,
    val floor: String? = null
)
