/*
 * Validates a phone number, posts a sign-up request built from device and app details, and turns
 * the reply into a User and an Auth. Validation throws PhoneNumberValidationException before any
 * network call. Request and reply travel as raw JSON text handled with kotlinx serialization
 * rather than a Retrofit converter. On success the stored user model is updated before the pair is
 * returned.
 */
package signupdomain

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.norlaria.nanamarket.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.serialization.json.Json
import locale.LocaleProvider
import nana.client.auth.boundaries.model.Auth
import nana.client.signUp.data.datasource.remote.dtos.SignUpResponseResult
import nana.client.signUp.data.datasource.remote.dtos.SignupRequest
import nana.client.signUp.domain.PhoneNumberValidationException
import nana.client.userData.boundaries.model.User
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import xk.CountriesRepository

/**
 * Takes and returns raw bodies, so the use case does all JSON encoding and decoding itself.
 */
interface SignUpApi {
    @POST("auth/signup")
    suspend fun signUp(@Body body: RequestBody): ResponseBody
}

/**
 * Checks the number against the user's country (its regex over prefix and number), sends it, and
 * keeps the number and device on the user model as the activation screen reads them. The server
 * sends the activation code; the session's tokens come with verification.
 */
class SignUpUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val countries: CountriesRepository,
    retrofit: Retrofit,
) {
    private val api = retrofit.create(SignUpApi::class.java)
    /**
     * ignoreUnknownKeys lets the reply carry fields that SignUpResponseResult does not declare
     * without failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend operator fun invoke(phone: String?): Pair<User, Auth> {
        // Null, empty or whitespace-only input fails here. It uses the same message id as a
        // malformed number, but the exception type is EmptyPhoneNumberException.
        if (phone.isNullOrBlank()) throw PhoneNumberValidationException.EmptyPhoneNumberException(R.string.please_enter_mobile_right)
        val country = countries.currentCountry.value
        // With no current country the regex check is skipped. matches must cover the whole input,
        // e.g. a pattern for nine digits rejects a ten-digit number.
        if (country != null && !Regex(country.regex).matches(phone)) {
            throw PhoneNumberValidationException.InvalidPhoneNumberException(R.string.please_enter_mobile_right)
        }
        // getString can return null, so orEmpty sends an empty uuid instead of failing.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val request = SignupRequest(
            mobile = phone, uuid = androidId, platform = "android", platformVersion = Build.VERSION.RELEASE.orEmpty(),
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
            referralCode = LocaleProvider.getUserModel().referralCode, pushToken = ""
        )
        // string() reads the whole body. A non-2xx reply makes the suspend call throw an
        // HttpException before this line is reached.
        val body = api.signUp(json.encodeToString(SignupRequest.serializer(), request).toRequestBody("application/json".toMediaType())).string()
        val result = json.decodeFromString(SignUpResponseResult.serializer(), body).result
        // The user model is saved before the result is built, so it holds the mobile, device id,
        // guest id and new-user flag from this reply.
        LocaleProvider.saveUserModel(LocaleProvider.getUserModel().apply {
            userMobile = phone
            userDeviceId = result.deviceId
            guestId = result.guestId
            isNewUser = result.isNewUser
        })
        val user = User(result.userId, result.guestId, result.name, result.email, phone, result.profileImage, result.isNewUser)
        // Both tokens are left empty here; only deviceId and the Firebase token come from this
        // reply.
        return user to Auth(accessToken = "", refreshToken = "", deviceId = result.deviceId, firebaseDatabaseToken = result.firebaseToken)
    }
}
