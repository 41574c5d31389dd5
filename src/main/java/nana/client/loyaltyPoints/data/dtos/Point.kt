/*
 * Models one loyalty-points entry, with its point count kept as a string and its dates as Long
 * values.
 */
package nana.client.loyaltyPoints.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * expireDate and awardedDate become 0L when their keys are absent. The remaining fields have no
 * default.
 */
@Keep
@Serializable
data class Point(
    @SerialName("points_number") val pointsNumber: String?,
    @SerialName("expire_date") val expireDate: Long = 0L,
    @SerialName("awarded_date") val awardedDate: Long = 0L,
    val description: String?,
    val title: String?,
    val type: String?
)
