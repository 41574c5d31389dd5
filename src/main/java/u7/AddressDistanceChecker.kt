package u7

import android.location.Location

object AddressDistanceChecker {
    /** True when the two points are more than maxRadius metres apart. */
    fun exceedsDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double, maxRadius: Int): Boolean {
        val result = FloatArray(1)
        Location.distanceBetween(lat1, lon1, lat2, lon2, result)
        return result[0] > maxRadius
    }
}
