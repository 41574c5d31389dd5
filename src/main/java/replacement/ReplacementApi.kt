/*
 * Declares the replacement endpoints as Retrofit Calls, which do nothing until they are enqueued
 * or executed.
 */
package replacement

import com.norlaria.nanamarket.product.model.Product
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ReplacementApi {
    /** The products a store offers in place of one of its products. */
    @GET("replacements/options")
    fun getOptions(@Query("store_id") storeId: String, @Query("product_id") productId: String): Call<List<Product>>

    /**
     * Same path as the POST below: the GET reads an order's replacement data, and the POST sends
     * the choices.
     */
    @GET("orders/replacements")
    fun getReplacementOrder(@Query("order_id") orderId: String): Call<ReplacementResponse>

    @POST("orders/replacements")
    fun submitReplacement(@Body request: ReplacementRequest): Call<ReplacementSubmitState>

    /**
     * The order id goes in the query; this POST has no body.
     */
    @POST("orders/replacements/extend")
    fun extendOrderTime(@Query("order_id") orderId: String): Call<ExtendOrderResponse>
}
