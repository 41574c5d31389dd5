/*
 * Completes a new user's registration. The name is checked, then sent as JSON together with the
 * stored e-mail, and the name and e-mail the server saved are written back into the local user
 * model. A failed HTTP call is turned into a BusinessRegistrationException by reading the error
 * body with Gson. A separate use case records in preferences whether the registration sheet was
 * viewed.
 */
package ak

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.FieldNamingStrategy
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.norlaria.nanamarket.AppController
import javax.inject.Inject
import kotlinx.serialization.json.Json
import locale.LocaleProvider
import nana.client.completeRegistration.data.dataSource.remote.dtos.CompleteRegistrationRequest
import nana.client.completeRegistration.data.dataSource.remote.dtos.CompleteRegistrationResponseResult
import nana.client.completeRegistration.domain.useCase.CompleteRegistrationException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

interface CompleteRegistrationApi {
    @POST("user/complete-registration")
    suspend fun completeRegistration(@Body body: RequestBody): ResponseBody
}

/**
 * Sends the new user's name (and the e-mail the user model holds) and keeps what the server saved;
 * an empty name is refused here, the server's refusal comes back as a BusinessRegistrationException.
 */
class CompleteRegistrationUseCase @Inject constructor(retrofit: Retrofit) {
    private val api = retrofit.create(CompleteRegistrationApi::class.java)
    /**
     * ignoreUnknownKeys lets the response carry fields the DTOs do not declare without failing the
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend operator fun invoke(username: String?, imageUri: String?) {
        // Null, empty or whitespace-only names stop here, before any request is made.
        if (username.isNullOrBlank()) throw CompleteRegistrationException.EmptyFieldsValidationException
        val user = LocaleProvider.getUserModel()
        // The name is trimmed before sending, so "  Sam " goes out as "Sam".
        val request = json.encodeToString(CompleteRegistrationRequest.serializer(), CompleteRegistrationRequest(username.trim(), user.userEmail))
        val saved = try {
            // The raw body is read as a string and decoded below with the same Json settings.
            api.completeRegistration(request.toRequestBody("application/json".toMediaType())).string()
        } catch (e: HttpException) {
            // Only HTTP errors are mapped here; any other exception propagates unchanged.
            throw businessError(e)
        }
        val result = json.decodeFromString(CompleteRegistrationResponseResult.serializer(), saved).result
        // The user model is updated in place, and profilePic changes only when an imageUri was
        // given.
        LocaleProvider.saveUserModel(user.apply {
            userName = result.name
            userEmail = result.email
            isUserNameSet = true
            imageUri?.let { profilePic = it }
        })
    }

    /** The server's message and status, read into the exception as its fields are named. */
    private fun businessError(e: HttpException): CompleteRegistrationException.BusinessRegistrationException {
        // A missing error body is read as an empty object, so the exception still carries the
        // status code.
        val body = JsonParser.parseString(e.response()?.errorBody()?.string() ?: "{}").asJsonObject
        // For example, a 422 answer with {"message":"taken"} becomes
        // {"message":"taken","errorCode":422} before mapping.
        body.addProperty("errorCode", e.code())
        // The field errorMessage is filled from the JSON key message, and every other field keeps
        // its own name as the key.
        val gson = GsonBuilder()
            .setFieldNamingStrategy(FieldNamingStrategy { if (it.name == "errorMessage") "message" else it.name })
            .setExclusionStrategies(object : ExclusionStrategy {
                // Throwable's own fields are not the answer's.
                override fun shouldSkipField(f: FieldAttributes) = f.declaringClass.name.startsWith("java.")
                override fun shouldSkipClass(clazz: Class<*>) = false
            })
            .create()
        return gson.fromJson(body, CompleteRegistrationException.BusinessRegistrationException::class.java)
    }
}

/** Whether the complete registration sheet was shown. */
class SetCompleteRegistrationStatusUseCase @Inject constructor() {
    /**
     * apply() writes to disk in the background, but later reads in this process see the new value
     * at once.
     */
    fun setStatus(viewed: Boolean) = AppController.preferences.edit().putBoolean(KEY, viewed).apply()

    companion object {
        const val KEY = "COMPLETE_REGISTRATION_VIEWED"
    }
}
