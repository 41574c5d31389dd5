/*
 * Sends the checkout's requests (pre-order, coupon, order, cart status, store items) through one
 * Retrofit interface, and every answer is handled the same way. Each public method only builds a
 * Single and hands it to call. call tells the ReplacementCallback the call started, runs the
 * request on the IO scheduler and, back on the main thread, writes the answer into the caller's
 * LiveData before reporting success. A failure never touches the LiveData: it is mapped to an app
 * error and reported either as no internet or as an error message. The caller supplies both the
 * LiveData and the callback for each call.
 */
package repository

import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.checkout.model.AddOrderRequest
import com.norlaria.nanamarket.checkout.model.CartStatusResponse
import com.norlaria.nanamarket.checkout.model.CouponResponse
import com.norlaria.nanamarket.checkout.model.OrderProduct
import com.norlaria.nanamarket.checkout.model.PendingOrder
import com.norlaria.nanamarket.checkout.model.PreOrderRequest
import com.norlaria.nanamarket.checkout.model.PreOrderResponse
import com.norlaria.nanamarket.checkout.model.SendOrderResponse
import com.norlaria.nanamarket.checkout.model.StoreItemsResponse
import com.norlaria.nanamarket.store.model.Store
import errors.ErrorBodyException
import errors.NetworkErrorException
import errors.toAppError
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import utils.ReplacementCallback

/** The checkout's calls: each answer goes to its LiveData, then the callback is told how the call went. */
class CheckoutRepo @Inject constructor(retrofit: Retrofit) {

    /**
     * Every call returns a Single, so no request goes out until call subscribes to it.
     */
    interface CheckoutApi {
        @POST("checkout/pre-order")
        fun preOrder(@Body request: PreOrderRequest): Single<PreOrderResponse>

        @POST("checkout/coupon")
        fun applyCoupon(@Body request: CouponRequest): Single<CouponResponse>

        @POST("orders/add")
        fun sendOrder(@Body request: AddOrderRequest): Single<SendOrderResponse>

        @POST("orders/cart-status")
        fun cartStatus(@Body order: PendingOrder): Single<CartStatusResponse>

        @GET("stores/{storeId}/items")
        fun storeItems(@Path("storeId") storeId: String): Single<StoreItemsResponse>
    }

    /**
     * The coupon check's body: the annotated fields go out under their snake_case JSON names,
     * while coupon and products keep their own names. deliveryTimeId is the only field that may be
     * null.
     */
    class CouponRequest(
        val coupon: String,
        @SerializedName("delivery_time_id") val deliveryTimeId: String?,
        @SerializedName("store_id") val storeId: String,
        val products: List<OrderProduct>,
        @SerializedName("delivery_time") val deliveryTime: String
    )

    /**
     * Built once per repo from the injected Retrofit, so the base URL and converters are that
     * instance's.
     */
    private val api = retrofit.create(CheckoutApi::class.java)

    fun sendPreOrderRequest(callback: ReplacementCallback, liveData: MutableLiveData<PreOrderResponse>, request: PreOrderRequest) =
        call(callback, liveData, api.preOrder(request))

    /**
     * The arguments fill CouponRequest's constructor by position. deliveryTimeId and deliveryTime
     * are both strings, so the compiler does not catch a swap between them.
     */
    fun applyCoupon(
        callback: ReplacementCallback, liveData: MutableLiveData<CouponResponse>, coupon: String, deliveryTimeId: String?,
        storeId: String, products: List<OrderProduct>, deliveryTime: String
    ) = call(callback, liveData, api.applyCoupon(CouponRequest(coupon, deliveryTimeId, storeId, products, deliveryTime)))

    fun sendOrder(callback: ReplacementCallback, liveData: MutableLiveData<SendOrderResponse>, request: AddOrderRequest) =
        call(callback, liveData, api.sendOrder(request))

    fun checkCartStatus(callback: ReplacementCallback, liveData: MutableLiveData<CartStatusResponse>, order: PendingOrder) =
        call(callback, liveData, api.cartStatus(order))

    fun fetchStoreItems(callback: ReplacementCallback, liveData: MutableLiveData<StoreItemsResponse>, storeId: String) =
        call(callback, liveData, api.storeItems(storeId))

    /** The store's cart lines, each without its offer where the user took it at its price (forceNoOfferNeeded). */
    fun buildProducts(
        withQuantities: Boolean, withOffers: Boolean, store: Store, available: Boolean, replacementKeys: ArrayMap<String, String>
    ): List<OrderProduct> = store.getStorArrayListItems()
        .map { OrderProduct(it.product_id, it.quantity, it.forceNoOfferNeeded) }

    private fun <T : Any> call(callback: ReplacementCallback, liveData: MutableLiveData<T>, single: Single<T>) {
        // Called synchronously before subscribing, so the caller's loading state starts even if
        // the request fails at once.
        callback.onStart()
        // The request runs off the main thread and its result is observed on it, because setting
        // liveData.value must happen on the main thread.
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                liveData.value = answer
                // The LiveData is set first, so a callback that reads it here already sees the new
                // answer. On failure, a null message is passed on as an empty string.
                callback.onSuccess()
            }, { error ->
                when (val appError = error.toAppError()) {
                    is NetworkErrorException -> callback.onNoInternet()
                    is ErrorBodyException -> callback.onError(appError.errorMessage ?: "")
                    else -> callback.onError(appError.message ?: "")
                }
            })
    }
}
