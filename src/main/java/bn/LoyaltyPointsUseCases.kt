/*
 * Fetches the loyalty report and the frequent questions through Retrofit. Each body is read as a
 * raw string and decoded by hand with one shared lenient Json. Each use case builds its own
 * LoyaltyPointsApi from the injected Retrofit and unwraps the response envelope down to the part
 * the screen uses.
 */
package bn

import javax.inject.Inject
import kotlinx.serialization.json.Json
import nana.client.loyaltyPoints.data.LoyaltyPointsApi
import nana.client.loyaltyPoints.data.dtos.FrequentQuestionsResponse
import nana.client.loyaltyPoints.data.dtos.LoyaltyPointsResponse
import nana.client.loyaltyPoints.data.dtos.LoyaltyPointsResult
import nana.client.loyaltyPoints.data.dtos.Question
import retrofit2.Retrofit

/**
 * With ignoreUnknownKeys, fields that the backend sends but the DTOs do not declare are skipped
 * instead of failing the decode.
 */
private val json = Json { ignoreUnknownKeys = true }

/** The signed-in user's points, their total and when the next ones expire. */
class GetUserLoyaltyPointsReport @Inject constructor(retrofit: Retrofit) {
    private val api = retrofit.create(LoyaltyPointsApi::class.java)

    suspend operator fun invoke(): LoyaltyPointsResult =
        json.decodeFromString(LoyaltyPointsResponse.serializer(), api.report().string()).result
}

/** The loyalty programme's frequent questions. */
class GetFrequentQuestionsUseCase @Inject constructor(retrofit: Retrofit) {
    private val api = retrofit.create(LoyaltyPointsApi::class.java)

    /**
     * Gives null when the result has no questions list. A body that does not fit the DTO throws
     * instead.
     */
    suspend operator fun invoke(): List<Question>? =
        json.decodeFromString(FrequentQuestionsResponse.serializer(), api.questions().string()).result.questions
}
