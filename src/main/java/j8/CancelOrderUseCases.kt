/*
 * Two use cases wrap OrdersApi calls in cold flows for the cancel order screen. Each emits Loading
 * first, then exactly one result, and turns any exception into an error result instead of throwing
 * it.
 */
package j8

import com.norlaria.nanamarket.order.OrdersApi
import errors.toAppError
import f8.CancelResult
import h8.CancelRequest
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pv.CancelOptionsParams

/** The reasons to choose from, from the backend. */
class GetCancelOptionsUseCase @Inject constructor(private val api: OrdersApi) {
    /**
     * Nothing runs until the flow is collected, and each collection calls the backend again;
     * params is never read.
     */
    operator fun invoke(params: CancelOptionsParams): Flow<CancelResult> = flow {
        emit(CancelResult.Loading)
        emit(
            try {
                CancelResult.OptionsLoaded(api.getCancelOptions())
            } catch (e: Exception) {
                CancelResult.OptionsError(e.toAppError().message)
            }
        )
    }
}

/** Cancels the request's order; the backend refuses an order that is too far along. */
class CancelOrderUseCase @Inject constructor(private val api: OrdersApi) {
    operator fun invoke(request: CancelRequest): Flow<CancelResult> = flow {
        emit(CancelResult.Loading)
        emit(
            try {
                // A null order id, reason or note goes into the map as a null value.
                val answer = api.cancelOrder(mapOf("order_id" to request.orderInfo?.orderId, "reason" to request.selectedReason, "note" to request.note))
                // A reply that arrives but refuses becomes CancelFailed with the server's message,
                // kept apart from CancelError, which is for thrown failures.
                if (answer.success) CancelResult.Cancelled else CancelResult.CancelFailed(answer.message)
            } catch (e: Exception) {
                CancelResult.CancelError(e.toAppError().message)
            }
        )
    }
}
