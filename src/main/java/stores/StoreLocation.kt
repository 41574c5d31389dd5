package stores

import sa.pellario.home.domain.entities.StoreComponentEntity

/** A store and the point it is asked about (the active address). */
data class StoreLocation(
    val lat: Double,
    val lng: Double,
    val store: StoreComponentEntity
)
