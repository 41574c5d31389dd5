/*
 * Serializable wrapper whose result field has no default, so decoding fails without it.
 */
package nana.client.loyaltyPoints.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class FrequentQuestionsResponse (
    val result : FrequentQuestionsResult
)
