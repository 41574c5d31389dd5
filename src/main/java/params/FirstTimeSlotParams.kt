package params

/** A store's first time slot for a delivery point. */
data class FirstTimeSlotParams(val storeId: String, val latitude: Double, val longitude: Double, val isLiteStore: Boolean)
