package com.norlaria.nanamarket.order

import errors.toAppError
import io.reactivex.Single
import javax.inject.Inject
import retrofit2.HttpException
import sv.ApiResponse

class OrdersRepository @Inject constructor(private val api: OrdersApi) {

    /** The order with its products; with editOrderEnabled the server adds what editing it needs. */
    fun getOrder(orderId: String, editOrderEnabled: Boolean): Single<ApiResponse> = Single.fromCallable {
        try {
            val response = api.getOrder(orderId, editOrderEnabled).execute()
            ApiResponse(response.body() ?: throw HttpException(response))
        } catch (e: Throwable) {
            throw e.toAppError()
        }
    }
}
