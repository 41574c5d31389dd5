/*
 * Serializable wrapper around the loyalty points result, a field that has no default.
 */
package nana.client.loyaltyPoints.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class LoyaltyPointsResponse (
    val result : LoyaltyPointsResult
)
