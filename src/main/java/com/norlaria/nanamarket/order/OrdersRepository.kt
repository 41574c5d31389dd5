package com.norlaria.nanamarket.order

import com.norlaria.nanamarket.order.model.FindFreelancerResponse
import com.norlaria.nanamarket.order.model.OrderProductsResponse
import com.norlaria.nanamarket.order.model.OrdersListResponse
import common.ApiResult
import errors.toAppError
import io.reactivex.Single
import javax.inject.Inject
import orders.OrderUtils
import retrofit2.HttpException
import retrofit2.await
import sv.ApiResponse

class OrdersRepository @Inject constructor(private val api: OrdersApi) {

    /** The order with its products; with editOrderEnabled the server adds what editing it needs. */
    fun getOrder(orderId: String, editOrderEnabled: Boolean): Single<ApiResponse<OrderProductsResponse>> = Single.fromCallable {
        try {
            val response = api.getOrder(orderId, editOrderEnabled).execute()
            val body = response.body() ?: throw HttpException(response)
            // The device keeps what its screens look up by order id later (the order's store).
            body.orders?.forEach(OrderUtils::saveOrder)
            ApiResponse(body)
        } catch (e: Throwable) {
            throw e.toAppError()
        }
    }

    suspend fun fetchAllOrders(): ApiResult<OrdersListResponse> = call { api.getOrders() }

    suspend fun findFreelancer(orderId: String): ApiResult<FindFreelancerResponse> = call { api.findFreelancer(orderId).await() }

    private suspend fun <T> call(request: suspend () -> T): ApiResult<T> = try {
        ApiResult.Success(request())
    } catch (e: Throwable) {
        ApiResult.Failure(e.toAppError())
    }
}
