/*
 * Serializable holder whose questions list becomes null when the field is absent.
 */
package nana.client.loyaltyPoints.data.dtos

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class FrequentQuestionsResult (
    val questions: List<Question>? = null,
)
