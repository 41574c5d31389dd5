package com.norlaria.nanamarket.order

import com.norlaria.nanamarket.order.model.OrderProductsResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface OrdersApi {
    @GET("orders/{id}/products")
    fun getOrder(
        @Path("id") orderId: String,
        @Query("edit_order_enabled") editOrderEnabled: Boolean
    ): Call<OrderProductsResponse>
}
