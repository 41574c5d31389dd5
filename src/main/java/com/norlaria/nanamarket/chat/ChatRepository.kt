package com.norlaria.nanamarket.chat

import com.norlaria.nanamarket.chat.firebase.model.FirebaseTokenResponse
import io.reactivex.Single
import java.util.Objects
import javax.inject.Inject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ChatApi {
    /** A custom token that signs the user in to the chat database. */
    @GET("chat/firebase-token")
    fun getFirebaseToken(): Single<Response<FirebaseTokenResponse>>

    @POST("chat/seen")
    fun setAllMessagesSeen(@Body body: Map<String, String>): Single<Response<Objects>>
}

class ChatRepository @Inject constructor(retrofit: Retrofit) {
    private val api = retrofit.create(ChatApi::class.java)

    fun getFirebaseToken() = api.getFirebaseToken()

    /** Marks every message of the chat seen by the user. */
    fun setAllMessagesSeen(userId: String, chatId: String) =
        api.setAllMessagesSeen(mapOf("user_id" to userId, "chat_id" to chatId))
}
