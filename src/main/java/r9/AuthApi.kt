/*
 * Declares Retrofit endpoints relative to the base URL; most return an RxJava Single that runs on
 * subscription, and the system config also has a suspend form.
 */
package r9

import com.norlaria.nanamarket_v2.enities.BaseItem
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import va.UserDataResponse
import w9.LoginResponse
import w9.NavigateUserResponse
import w9.SystemConfigResponse

/** The backend's sign-in, user and config calls; the user calls go with the user's token. */
interface AuthApi {

    @POST("auth/device/verification")
    fun requestDeviceVerification(@Body body: Map<String, String?>): Single<BaseItem>

    @POST("auth/device/link")
    fun verifyDeviceLink(@Body body: Map<String, String?>): Single<BaseItem>

    /**
     * Takes the same free-form map as the other POST calls; the repository fills in its keys.
     */
    @POST("auth/login")
    fun loginWithMobile(@Body body: Map<String, String?>): Single<LoginResponse>

    /** grant_type is activation_code or refresh_token. */
    @POST("auth/token")
    fun activateAccount(@Body body: Map<String, String?>): Single<LoginResponse>

    @GET("user/profile")
    fun getUserData(): Single<UserDataResponse>

    @GET("user/navigate")
    fun getNavigateUser(): Single<NavigateUserResponse>

    @GET("system/config")
    fun getSystemConfig(): Single<SystemConfigResponse>

    /**
     * The suspend form returns the body directly and throws on failure instead of emitting an
     * error.
     */
    @GET("system/config")
    suspend fun fetchSystemConfig(): SystemConfigResponse
}
