package db

import api.BalanceResponse
import api.BannersResponse
import api.MembershipResponse
import api.UpdateProfileRequest
import api.UserProfileResponse
import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket_v2.enities.AddressItem
import com.norlaria.nanamarket_v2.enities.Order
import com.norlaria.nanamarket_v2.enities.OrderSummary
import com.norlaria.nanamarket_v2.enities.Question
import errors.toAppError
import io.reactivex.Single
import javax.inject.Inject
import registration.RegistrationRequest
import registration.RegistrationResponse
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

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

    @GET("user/orders")
    fun getCartData(): Single<CartData>

    @GET("help/groups/{groupId}")
    fun getGroupItems(@Path("groupId") groupId: String): Single<List<Question>>
}

/** The user's orders: each summed up, and as placed. */
class CartData(
    @SerializedName("summaries") val summaries: List<OrderSummary> = emptyList(),
    @SerializedName("orders") val orders: List<Order> = emptyList()
)

/** The signed-in user's profile, rewards, orders and help center; failures end in the errors package's exceptions. */
class UserRepository @Inject constructor(retrofit: Retrofit) {
    private val api = retrofit.create(UserApi::class.java)

    fun getBalance() = api.getBalance().mapErrors()

    fun getUserProfile() = api.getUserProfile().mapErrors()

    fun updateProfile(request: UpdateProfileRequest) = api.updateProfile(request).mapErrors()

    fun register(request: RegistrationRequest) = api.register(request).mapErrors()

    fun getMembershipStatus() = api.getMembershipStatus().mapErrors()

    fun getBanners() = api.getBanners().mapErrors()

    fun getAddressList(latitude: Double, longitude: Double) = api.getAddressList(latitude, longitude).mapErrors()

    fun getCartData(): Single<Pair<List<OrderSummary>, List<Order>>> =
        api.getCartData().map { Pair(it.summaries, it.orders) }.mapErrors()

    fun getGroupItems(groupId: String) = api.getGroupItems(groupId).mapErrors()

    private fun <T : Any> Single<T>.mapErrors(): Single<T> = onErrorResumeNext { e: Throwable -> Single.error(e.toAppError()) }
}
