package nana.client.loyaltyPoints.data

import okhttp3.ResponseBody
import retrofit2.http.GET

/** The user's loyalty points: their report and the frequent questions. The DTOs are kotlinx.serialization classes. */
interface LoyaltyPointsApi {
    @GET("loyalty/report")
    suspend fun report(): ResponseBody

    @GET("loyalty/questions")
    suspend fun questions(): ResponseBody
}
