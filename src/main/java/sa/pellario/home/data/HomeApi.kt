/*
 * Declares the home screen's backend calls as Retrofit suspend functions, each returning its
 * parsed response or throwing, along with the response classes below. A point is sent as latitude
 * and longitude query parameters, and a store id goes in the path. Every response parameter has a
 * default, so Kotlin gives each class a no-argument constructor that Gson uses. A field missing
 * from the JSON therefore keeps its default rather than becoming null.
 */
package sa.pellario.home.data

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.store.model.VoteResponse
import hj.VoteRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's calls behind the home screen. */
interface HomeApi {

    /** The banners, business sectors (each with its stores) and dark store that deliver to the point. */
    @GET("home")
    suspend fun getHome(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double
    ): HomeResponse

    /** The user's order in progress; order is null when there is none. */
    @GET("orders/active")
    suspend fun getActiveOrder(): ActiveOrderResponse

    /** The first delivery slot a store offers at the point. */
    @GET("stores/{storeId}/first-time-slot")
    suspend fun getFirstTimeSlot(
        @Path("storeId") storeId: String,
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double
    ): FirstTimeSlotResponse

    /** Asks for service at a point that no store delivers to. */
    @POST("addresses/vote")
    suspend fun vote(@Body request: VoteRequest): VoteResponse

    /** Whether the user voted for service at (or near) the point. */
    @GET("addresses/vote")
    suspend fun getVote(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double): VoteStatusResponse

    /**
     * The user's loyalty points; LoyaltyBalanceResponse reads 0 points when the field is missing.
     */
    @GET("loyalty/balance")
    suspend fun getLoyaltyBalance(): LoyaltyBalanceResponse

    /**
     * The number of unread newsfeed items, read as 0 when the field is missing.
     */
    @GET("newsfeed/unread-count")
    suspend fun getUnreadNewsfeedCount(): UnreadCountResponse

    /** The user's delivered orders that are not rated yet. */
    @GET("orders/unrated")
    suspend fun getUnratedOrders(): UnratedOrdersResponse

    /**
     * The map is sent as a JSON object made of its entries.
     */
    @POST("orders/cancel")
    suspend fun cancelOrder(@Body body: Map<String, String>): CancelOrderResponse
}

/**
 * voted stays false when the field is missing.
 */
class VoteStatusResponse(@SerializedName("voted") val voted: Boolean = false)

/**
 * expiringOn is kept as the backend's string, not parsed into a date.
 */
class LoyaltyBalanceResponse(
    @SerializedName("points") val points: Int = 0,
    @SerializedName("expiring_points") val expiringPoints: Int = 0,
    @SerializedName("expiring_on") val expiringOn: String? = null
)

class UnreadCountResponse(@SerializedName("count") val count: Int = 0)

/**
 * orders is null, not empty, when the backend leaves it out.
 */
class UnratedOrdersResponse(@SerializedName("orders") val orders: List<UnratedOrderData>? = null)

class UnratedOrderData(@SerializedName("id") val id: String? = null, @SerializedName("store_name") val storeName: String? = null)

/**
 * success defaults to false, so a reply without it reads as a cancel that did not succeed.
 */
class CancelOrderResponse(@SerializedName("success") val success: Boolean = false, @SerializedName("message") val message: String? = null)

/**
 * Each list, and the dark store, is null when the backend leaves it out.
 */
class HomeResponse(
    @SerializedName("banners") val banners: List<BannerContainerResponse>? = null,
    @SerializedName("business_sectors") val businessSectors: List<BusinessSectorResponse>? = null,
    @SerializedName("dark_store") val darkStore: Store? = null
)

/**
 * isSlider is an Int flag, not a Boolean. itemsCountInRow defaults to 1, meaning one banner per
 * row.
 */
class BannerContainerResponse(
    @SerializedName("id") val id: String = "",
    @SerializedName("banners") val banners: List<BannerResponse>? = null,
    @SerializedName("is_slider") val isSlider: Int = 0,
    @SerializedName("items_count_in_row") val itemsCountInRow: Float = 1f
)

class BannerResponse(
    @SerializedName("id") val id: String = "",
    @SerializedName("image") val image: String? = null,
    @SerializedName("deep_link") val deepLink: String? = null,
    @SerializedName("status") val status: String? = null
)

/**
 * isHighlighted is a nullable Boolean, so a missing value stays distinct from false.
 */
class BusinessSectorResponse(
    @SerializedName("id") val id: String = "",
    @SerializedName("image") val image: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("stores") val stores: List<Store>? = null,
    @SerializedName("featured_title") val featuredTitle: String? = null,
    @SerializedName("sub_title") val subTitle: String? = null,
    @SerializedName("is_highlighted") val isHighlighted: Boolean? = null,
    @SerializedName("large_image") val largeImage: String? = null,
    @SerializedName("bg_color") val bgColor: String? = null
)

class ActiveOrderResponse(@SerializedName("order") val order: ActiveOrderData? = null)

/**
 * stepInProgress is 0 when the field is absent.
 */
class ActiveOrderData(
    @SerializedName("id") val id: String? = null,
    @SerializedName("delivery_title") val deliveryTitle: String? = null,
    @SerializedName("time_slot_description") val timeSlotDescription: String? = null,
    @SerializedName("store_name") val storeName: String? = null,
    @SerializedName("level_description") val levelDescription: String? = null,
    @SerializedName("level") val level: String? = null,
    @SerializedName("step_in_progress") val stepInProgress: Int = 0
)

/**
 * isOpenStore and isFreeDelivery read false when absent, and the text fields read null.
 */
class FirstTimeSlotResponse(
    @SerializedName("delivery_msg") val deliveryMsg: String? = null,
    @SerializedName("is_open_store") val isOpenStore: Boolean = false,
    @SerializedName("price_txt") val priceTxt: String? = null,
    @SerializedName("is_free_delivery") val isFreeDelivery: Boolean = false,
    @SerializedName("reason") val reason: String? = null
)
