/*
 * Sealed intents and states make up the cancel order screen's contract: the screen sends a
 * CancelOrderIntent and renders whichever CancelOrderState it gets back.
 */
package k8

import h8.CancelOption
import h8.OrderInfo

sealed class CancelOrderIntent {
    object Load : CancelOrderIntent()
    class Cancel(val selectedReason: String?, val note: String?) : CancelOrderIntent()
    class SetOrderInfo(val orderInfo: OrderInfo) : CancelOrderIntent()
    class BuildOrderUrl(val orderId: String?) : CancelOrderIntent()
    class Track(val screenName: String?, val actionName: String?, val category: String?, val reason: String?) : CancelOrderIntent()
}

sealed class CancelOrderState {
    object Initial : CancelOrderState()
    object Loading : CancelOrderState()
    class Options(val options: List<CancelOption>) : CancelOrderState()
    class OptionsError(val message: String?) : CancelOrderState()
    /**
     * Cancelled carries no data, while each failure state keeps the server's or the error's
     * message, which may be null.
     */
    object Cancelled : CancelOrderState()
    class CancelFailed(val message: String?) : CancelOrderState()
    class CancelError(val message: String?) : CancelOrderState()
    class Url(val url: String) : CancelOrderState()
    /**
     * The two flags and the detail let the screen render the order's answer without holding the
     * OrderInfo itself.
     */
    class Loaded(val isDefaultCode: Boolean, val hasOrderNumber: Boolean, val detail: String?) : CancelOrderState()
}
