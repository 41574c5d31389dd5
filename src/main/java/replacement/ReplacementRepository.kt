/*
 * Every network method goes through deliver, which calls onLoading, enqueues the Call and posts
 * the outcome to the main thread, where the LiveData is written before the callback fires.
 * getReplacementItems and submitItems make no request; they map products or save choices locally.
 */
package replacement

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.norlaria.nanamarket.product.model.Product
import errors.ErrorBodyException
import errors.NetworkErrorException
import errors.RequestTimeoutException
import errors.toAppError
import javax.inject.Inject
import orders.OrderUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import state.ReplacementOptionsState

/**
 * Replacement calls to the backend. Each reports through its ReplacementCallback and fills the
 * given LiveData on the main thread.
 */
class ReplacementRepository @Inject constructor(private val api: ReplacementApi) {

    /**
     * LiveData.value may be set only on the main thread, so every keep and callback runs through
     * this handler.
     */
    private val main = Handler(Looper.getMainLooper())

    private fun <T> Call<T>.deliver(callback: ReplacementCallback, isEmpty: (T) -> Boolean = { false }, keep: (T) -> Unit) {
        // Runs at once on the caller's thread, before the request starts.
        callback.onLoading()
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                main.post {
                    when {
                        // A null body, as from an error response, becomes an error: the server's
                        // message from ErrorBodyException if there is one, else the exception's
                        // message, else an empty string.
                        body == null -> callback.onError(HttpException(response).toAppError().let { (it as? ErrorBodyException)?.errorMessage ?: it.message.orEmpty() })
                        // An empty result is still stored before onNoData, so observers see the
                        // empty value.
                        isEmpty(body) -> { keep(body); callback.onNoData() }
                        else -> { keep(body); callback.onSuccess() }
                    }
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                main.post {
                    // Network and timeout errors count as no internet; every other failure goes to
                    // onError with its message.
                    when (val error = t.toAppError()) {
                        is NetworkErrorException, is RequestTimeoutException -> callback.onNoInternet()
                        else -> callback.onError(error.message.orEmpty())
                    }
                }
            }
        })
    }

    fun fetchOptions(callback: ReplacementCallback, state: MutableLiveData<ReplacementOptionsState>, storeId: String, productId: String) {
        // Copies the list into a new ArrayList for the state; an empty list ends in onNoData.
        api.getOptions(storeId, productId).deliver(callback, { it.isEmpty() }) { state.value = ReplacementOptionsState(ArrayList(it)) }
    }

    fun getReplacementOrder(callback: ReplacementCallback, result: MutableLiveData<ReplacementResponse>, orderId: String) =
        api.getReplacementOrder(orderId).deliver(callback) { result.value = it }

    /** One item per missing product, with the replacement chosen for it so far. */
    fun getReplacementItems(products: List<Product>, orderId: String): ArrayList<ReplacementListItem> =
        products.mapTo(ArrayList()) { product ->
            ReplacementListItem(product).apply {
                quantity = product.item_quantity.toInt()
                replacementQuantity = product.replacement_product_quantity
                // An empty id is stored as null, so a blank id and a missing one both mean no
                // replacement chosen.
                replacementId = product.replacment_product_id?.takeIf { it.isNotEmpty() }
            }
        }

    fun submitReplacement(callback: ReplacementCallback, result: MutableLiveData<ReplacementSubmitState>, request: ReplacementRequest) =
        api.submitReplacement(request).deliver(callback) { result.value = it }

    fun submitReplacementRequest(callback: ReplacementCallback, result: MutableLiveData<ReplacementSubmitState>, request: ReplacementRequest) =
        submitReplacement(callback, result, request)

    fun extendOrderTime(orderId: String, callback: ReplacementCallback, result: MutableLiveData<ExtendOrderResponse>) =
        api.extendOrderTime(orderId).deliver(callback) { result.value = it }

    /** The options chosen for a cart list's items stay with the list until the order is placed. */
    fun submitItems(items: List<ReplacementListItem>, checkoutId: Long, callback: ReplacementCallback?) {
        items.forEach { OrderUtils.saveReplacement(checkoutId, it) }
        // Saved per checkoutId without a request; onSuccess fires at once on the caller's thread,
        // and onLoading is never called.
        callback?.onSuccess()
    }
}
