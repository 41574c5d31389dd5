/*
 * Serves the order details screen. The order load is passed straight to OrdersRepository, which
 * saves the orders it gets. The driver search and store check wrap one Retrofit Call each in a
 * Single that executes it only when subscribed.
 */
package com.norlaria.nanamarket.order

import com.norlaria.nanamarket.order.model.FindFreelancerResponse
import com.norlaria.nanamarket.order.model.OrderProductsResponse
import com.norlaria.nanamarket_v2.enities.StoreItemsResponse
import errors.toAppError
import io.reactivex.Single
import javax.inject.Inject
import retrofit2.Call
import retrofit2.HttpException
import sv.ApiResponse

/** The calls of the order details screen: the order, a new driver search, whether its store can take it again. */
class OrderDetailsRepository @Inject constructor(private val api: OrdersApi, private val orders: OrdersRepository) {

    /**
     * Reuses OrdersRepository so the loaded orders are also saved on the device.
     */
    fun getOrderProducts(orderId: String, editOrderEnabled: Boolean): Single<ApiResponse<OrderProductsResponse>> =
        orders.getOrder(orderId, editOrderEnabled)

    fun findFreelancer(orderId: String): Single<ApiResponse<FindFreelancerResponse>> = single(api.findFreelancer(orderId))

    fun getStoreItems(storeId: String, latitude: Double?, longitude: Double?): Single<ApiResponse<StoreItemsResponse>> =
        single(api.getStoreItems(storeId, latitude, longitude))

    /**
     * The Call executes synchronously on whatever scheduler subscribes. Retrofit lets a Call
     * execute only once, so each request needs a fresh Single.
     */
    private fun <T> single(call: Call<T>): Single<ApiResponse<T>> = Single.fromCallable {
        try {
            val response = call.execute()
            // An error response has no body, so it becomes an HttpException carrying that
            // response.
            ApiResponse(response.body() ?: throw HttpException(response))
        } catch (e: Throwable) {
            // Network, HTTP and parsing failures all reach subscribers as the app error type.
            throw e.toAppError()
        }
    }
}
