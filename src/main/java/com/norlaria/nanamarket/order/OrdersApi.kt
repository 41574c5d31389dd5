package com.norlaria.nanamarket.order

import com.norlaria.nanamarket.order.model.OrderProductsResponse
import retrofit2.Call
import com.norlaria.nanamarket.order.model.FindFreelancerResponse
import com.norlaria.nanamarket.order.model.OrdersListResponse
import com.norlaria.nanamarket_v2.enities.StoreItemsResponse
import h8.CancelOption
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface OrdersApi {
    @GET("orders/{id}/products")
    fun getOrder(
        @Path("id") orderId: String,
        @Query("edit_order_enabled") editOrderEnabled: Boolean
    ): Call<OrderProductsResponse>

    /** The user's orders, grouped. */
    @GET("orders")
    suspend fun getOrders(): OrdersListResponse

    /** Searches again for a driver for an instant order. */
    @POST("orders/find-freelancer")
    fun findFreelancer(@Query("order_id") orderId: String): Call<FindFreelancerResponse>

    /** Whether the store still delivers to the point, so the order's products can be ordered again there. */
    @GET("orders/reorder-validation")
    fun getStoreItems(@Query("store_id") storeId: String, @Query("latitude") latitude: Double?, @Query("longitude") longitude: Double?): Call<StoreItemsResponse>

    /** The reasons an order can be cancelled for. */
    @GET("orders/cancel-options")
    suspend fun getCancelOptions(): List<CancelOption>

    /** Cancels the order (order_id) for the reason given (reason, note). */
    @POST("orders/cancel")
    suspend fun cancelOrder(@Body body: Map<String, String?>): sa.pellario.home.data.CancelOrderResponse

    /** Rates a delivered order (order_id, rate 1 to 5, comment). */
    @POST("orders/rate")
    suspend fun rateOrder(@Body body: Map<String, String?>): sa.pellario.home.data.CancelOrderResponse

    /** Changes the order's products (order_id, items: product_id and quantity) while the store has not started on it. */
    @POST("orders/edit")
    suspend fun editOrder(@Body body: Map<String, @JvmSuppressWildcards Any?>): sa.pellario.home.data.CancelOrderResponse
}
