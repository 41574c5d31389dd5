/*
 * Models the loyalty-points response for kotlinx.serialization, mapping snake_case JSON keys onto
 * properties and nesting a list of Point entries.
 */
package nana.client.loyaltyPoints.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "summary" key fills totalPoints. Only points has a default, so it becomes null when absent.
 */
@Keep
@Serializable
data class LoyaltyPointsResult(
    @SerialName("expire_loyality") val expireLoyalty: String?,
    @SerialName("summary") val totalPoints: Int?,
    @SerialName("points_exchange_rate") val pointsExchangeRate: String?,
    val points: List<Point>? = null
)
