/*
 * Turns the verify mobile screen's events into flows of reducers and effects from its contract.
 * The launch, help and leave processors each emit one item at once. OtpRequester and
 * OtpChangedProcessor call the backend through Retrofit. They emit OtpLoading first, then OtpSent
 * or VerifiedEffect. Any failure, including the server's message on a refused call, is turned into
 * OtpError.
 */
package gq

import com.google.gson.JsonParser
import fq.ExitEffect
import fq.LeaveEffect
import fq.MobileLoaded
import fq.OpenSupportChatEffect
import fq.OtpError
import fq.OtpLoading
import fq.OtpSent
import fq.VerifiedEffect
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.serialization.json.Json
import locale.LocaleProvider
import nana.client.auth.boundaries.model.Auth
import nana.client.userData.boundaries.model.User
import nana.client.verifyMobile.boundaries.exceptions.RequestOtpException
import nana.client.verifyMobile.boundaries.exceptions.VerifyMobileException
import nana.client.verifyMobile.data.dtos.VerifyMobileSuccess
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

interface VerifyMobileApi {
    @POST("auth/verify")
    suspend fun verify(@Body body: RequestBody): ResponseBody

    @POST("auth/otp")
    suspend fun requestOtp(@Body body: RequestBody): ResponseBody
}

private fun body(vararg fields: Pair<String, String?>) =
    com.google.gson.Gson().toJson(fields.toMap()).toRequestBody("application/json".toMediaType())

/** The server's message of a refused call. */
private fun HttpException.serverMessage(): String =
    runCatching { JsonParser.parseString(response()?.errorBody()?.string()).asJsonObject.get("message").asString }.getOrDefault(message())

class LaunchProcessor @Inject constructor() {
    // Only the number is put into the state; nothing is fetched.
    fun process(mobile: String): Flow<Any> = flowOf(MobileLoaded(mobile))
}

class NeedHelpProcessor @Inject constructor() {
    fun process(mobile: String, userId: String, firebaseToken: String): Flow<Any> = flowOf(OpenSupportChatEffect(userId, firebaseToken))
}

class LeaveScreenProcessor @Inject constructor() {
    fun leaveScreen(mobile: String): Flow<Any> = flowOf(LeaveEffect(mobile))

    fun exit(mobile: String): Flow<Any> = flowOf(ExitEffect)
}

/** Asks the server for a new code, by SMS or by a call. */
class OtpRequester @Inject constructor(retrofit: Retrofit) {
    private val api = retrofit.create(VerifyMobileApi::class.java)

    /**
     * A refused call becomes RequestOtpException carrying the status and the server's message, and
     * catch below shows that as OtpError. OtpSent is emitted only when the call returns normally.
     */
    fun request(mobile: String, deviceId: String, channel: String): Flow<Any> = flow<Any> {
        try {
            api.requestOtp(body("mobile" to mobile, "device_id" to deviceId, "channel" to channel))
        } catch (e: HttpException) {
            throw RequestOtpException(e.code(), 0, e.serverMessage())
        }
        emit(OtpSent)
    }.onStart { emit(OtpLoading) }.catch { emit(OtpError(it.message.orEmpty())) }
}

class OtpSmsProcessor @Inject constructor(private val requester: OtpRequester) {
    fun sendOtpSms(mobile: String, deviceId: String): Flow<Any> = requester.request(mobile, deviceId, "sms")
}

class OtpCallProcessor @Inject constructor(private val requester: OtpRequester) {
    fun sendOtpCall(mobile: String, userId: String, deviceId: String): Flow<Any> = requester.request(mobile, deviceId, "call")
}

/** A whole code (four digits) is checked; the right one saves the session on the user model. */
class OtpChangedProcessor @Inject constructor(retrofit: Retrofit) {
    private val api = retrofit.create(VerifyMobileApi::class.java)
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Codes shorter than four characters emit nothing, so typing the first digits sends no
     * request. For example, "123" is ignored and "1234" is sent for checking.
     */
    fun otpChanged(otp: String, user: User, auth: Auth): Flow<Any> = if (otp.length < CODE_LENGTH) emptyFlow() else flow<Any> {
        val answer = try {
            // The raw body is read as a string so the JSON decoder below can parse it.
            api.verify(body("grant_type" to "activation_code", "mobile" to user.mobile, "device_id" to auth.deviceId, "activation_code" to otp)).string()
        } catch (e: HttpException) {
            throw VerifyMobileException(0, e.serverMessage())
        }
        // Unknown keys are ignored, so extra fields in the answer don't break decoding. A body
        // that still fails to decode is caught below and shown as OtpError.
        val tokens = json.decodeFromString(VerifyMobileSuccess.serializer(), answer).result
        // The session is saved before VerifiedEffect is emitted, so it is already stored when the
        // effect arrives.
        LocaleProvider.saveUserModel(LocaleProvider.getUserModel().apply {
            userMobile = user.mobile
            userId = user.id
            userName = user.name
            userEmail = user.email
            userToken = tokens.accessToken
            userRefreshToken = tokens.refreshToken
            userDeviceId = auth.deviceId
            firebaseToken = auth.firebaseDatabaseToken
        })
        // A null user mobile throws here, after the session has been saved, and catch turns that
        // into OtpError.
        emit(VerifiedEffect(user.mobile!!))
    }.onStart { emit(OtpLoading) }.catch { emit(OtpError(it.message.orEmpty())) }

    private companion object {
        const val CODE_LENGTH = 4
    }
}
