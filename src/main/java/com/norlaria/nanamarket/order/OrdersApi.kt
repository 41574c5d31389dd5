package com.norlaria.nanamarket.order

import com.norlaria.nanamarket.order.model.OrderProductsResponse
import retrofit2.Call
import com.norlaria.nanamarket.order.model.FindFreelancerResponse
import com.norlaria.nanamarket.order.model.OrdersListResponse
import com.norlaria.nanamarket_v2.enities.StoreItemsResponse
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
}
