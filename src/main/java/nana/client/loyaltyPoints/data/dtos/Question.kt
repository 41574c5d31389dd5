/*
 * Serializable title and description pair, both nullable, kept from shrinking by @Keep.
 */
package nana.client.loyaltyPoints.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Question(
    val description: String?,
    val title: String?
)
