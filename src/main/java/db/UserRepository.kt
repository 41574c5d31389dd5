/*
 * Turns the user, rewards, order, notification and help endpoints of UserApi into RxJava Singles.
 * Each repository method builds its request, calls UserApi once and pipes the result through
 * mapErrors, so every failure reaches subscribers as whatever toAppError makes of it. Requests
 * carry body maps for logout and notification status, and coordinates as lat and lng queries.
 * getCartData also flattens the CartData answer into a pair.
 */
package db

import api.BalanceResponse
import api.BannersResponse
import api.MembershipResponse
import api.UpdateProfileRequest
import api.UserProfileResponse
import com.norlaria.nanamarket.chat.firebase.model.FirebaseTokenResponse
import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket_v2.enities.AddressItem
import com.norlaria.nanamarket_v2.enities.Order
import com.norlaria.nanamarket_v2.enities.OrderSummary
import com.norlaria.nanamarket_v2.enities.Question
import errors.toAppError
import io.reactivex.Single
import javax.inject.Inject
import model.NotificationListResponse
import registration.RegistrationRequest
import registration.RegistrationResponse
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import va.ActionResponse
import va.LogoutResult

interface UserApi {
    @GET("user/balance")
    fun getBalance(): Single<BalanceResponse>

    @GET("user/profile")
    fun getUserProfile(): Single<UserProfileResponse>

    @PUT("user/profile")
    fun updateProfile(@Body request: UpdateProfileRequest): Single<UserProfileResponse>

    @POST("user/register")
    fun register(@Body request: RegistrationRequest): Single<RegistrationResponse>

    @GET("user/membership")
    fun getMembershipStatus(): Single<MembershipResponse>

    @GET("user/banners")
    fun getBanners(): Single<BannersResponse>

    @GET("user/nearby-addresses")
    fun getAddressList(@Query("lat") latitude: Double, @Query("lng") longitude: Double): Single<List<AddressItem>>

    /**
     * Answers with CartData, whose summaries are read from the JSON's groups key.
     */
    @GET("user/orders")
    fun getCartData(): Single<CartData>

    /**
     * The map is sent as the JSON body, and its device_id value may be null.
     */
    @POST("auth/logout")
    fun logout(@Body body: Map<String, String?>): Single<LogoutResult>

    @GET("chat/firebase-token")
    fun getFirebaseToken(): Single<FirebaseTokenResponse>

    @GET("user/notifications")
    fun getNotifications(): Single<NotificationListResponse>

    @PUT("user/notifications")
    fun updateNotificationStatus(@Body body: Map<String, String>): Single<ActionResponse>

    @GET("help/questions")
    fun getGroupItems(@Query("group_id") groupId: String): Single<List<Question>>
}

/** The help center's question groups and the user's orders. */
class CartData(
    @SerializedName("groups") val summaries: List<OrderSummary> = emptyList(),
    @SerializedName("orders") val orders: List<Order> = emptyList()
)

/** The signed-in user's profile, rewards, orders and help center; failures end in the errors package's exceptions. */
class UserRepository @Inject constructor(retrofit: Retrofit) {
    /**
     * The Retrofit proxy is built once per repository instance.
     */
    private val api = retrofit.create(UserApi::class.java)

    fun getBalance() = api.getBalance().mapErrors()

    fun getUserProfile() = api.getUserProfile().mapErrors()

    fun updateProfile(request: UpdateProfileRequest) = api.updateProfile(request).mapErrors()

    fun register(request: RegistrationRequest) = api.register(request).mapErrors()

    fun getMembershipStatus() = api.getMembershipStatus().mapErrors()

    fun getBanners() = api.getBanners().mapErrors()

    fun getAddressList(latitude: Double, longitude: Double) = api.getAddressList(latitude, longitude).mapErrors()

    /**
     * The mapping to a pair runs before mapErrors, so an error thrown inside it is converted too.
     */
    fun getCartData(): Single<Pair<List<OrderSummary>, List<Order>>> =
        api.getCartData().map { Pair(it.summaries, it.orders) }.mapErrors()

    fun getGroupItems(groupId: String) = api.getGroupItems(groupId).mapErrors()

    /**
     * Sends device_id as the only key, with deviceId as given, including null.
     */
    fun logout(deviceId: String?) = api.logout(mapOf("device_id" to deviceId)).mapErrors()

    fun getFirebaseToken() = api.getFirebaseToken().mapErrors()

    fun getNotifications() = api.getNotifications().mapErrors()

    fun updateNotificationStatus(type: String, status: String) =
        api.updateNotificationStatus(mapOf("type" to type, "status" to status)).mapErrors()

    /**
     * Replaces any error of the Single with toAppError's result for it, while a success passes
     * through unchanged. Being private, it applies only to this class's calls.
     */
    private fun <T : Any> Single<T>.mapErrors(): Single<T> = onErrorResumeNext { e: Throwable -> Single.error(e.toAppError()) }
}
