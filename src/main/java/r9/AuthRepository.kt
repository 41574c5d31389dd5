/*
 * Turns typed arguments into the snake_case body maps that AuthApi expects and passes each Single
 * through mapErrors. It holds no state, and nothing runs until a caller subscribes.
 */
package r9

import com.norlaria.nanamarket_v2.enities.BaseItem
import errors.toAppError
import io.reactivex.Single
import javax.inject.Inject
import va.UserDataResponse
import w9.LoginResponse
import w9.NavigateUserResponse
import w9.SystemConfigResponse

/**
 * Sign-in and the signed-in user's data. A failed call ends in one of the errors package's
 * exceptions (no connection, timeout, server failure, or the server's refusal with its message).
 */
class AuthRepository @Inject constructor(private val api: AuthApi) {

    fun requestDeviceVerification(deviceId: String?, androidId: String?, mobile: String): Single<BaseItem> =
        api.requestDeviceVerification(device(deviceId, androidId, mobile)).mapErrors()

    fun verifyDeviceLink(deviceId: String?, androidId: String?, mobile: String): Single<BaseItem> =
        api.verifyDeviceLink(device(deviceId, androidId, mobile)).mapErrors()

    fun loginWithMobile(
        os: String, osVersion: String, appVersion: String, androidId: String?, mobile: String
    ): Single<LoginResponse> = api.loginWithMobile(
        mapOf(
            "os" to os, "os_version" to osVersion, "app_version" to appVersion,
            "android_id" to androidId, "mobile" to mobile
        )
    ).mapErrors()

    /**
     * Sends all nine fields every time; refreshToken and androidId may be null.
     */
    fun activateAccount(
        activationCode: String, deviceId: String, os: String, osVersion: String, appVersion: String,
        androidId: String?, grantType: String, mobile: String, refreshToken: String?
    ): Single<LoginResponse> = api.activateAccount(
        mapOf(
            "activation_code" to activationCode, "device_id" to deviceId, "os" to os,
            "os_version" to osVersion, "app_version" to appVersion, "android_id" to androidId,
            "grant_type" to grantType, "mobile" to mobile, "refresh_token" to refreshToken
        )
    ).mapErrors()

    /**
     * The user and config reads take no parameters; only the error mapping is added.
     */
    fun getUserData(): Single<UserDataResponse> = api.getUserData().mapErrors()

    fun getNavigateUser(): Single<NavigateUserResponse> = api.getNavigateUser().mapErrors()

    fun getSystemConfig(): Single<SystemConfigResponse> = api.getSystemConfig().mapErrors()

    /**
     * Shared by both device calls; null ids go into the map as null values.
     */
    private fun device(deviceId: String?, androidId: String?, mobile: String) =
        mapOf("device_id" to deviceId, "android_id" to androidId, "mobile" to mobile)

    /**
     * Only errors are touched: each throwable is swapped for its toAppError form and re-emitted,
     * while success values pass through unchanged, so subscribers deal with just those exceptions.
     */
    private fun <T : Any> Single<T>.mapErrors(): Single<T> = onErrorResumeNext { e: Throwable -> Single.error(e.toAppError()) }
}
