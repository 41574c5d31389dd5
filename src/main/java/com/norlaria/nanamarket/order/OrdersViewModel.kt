/*
 * Loads the order list and retries a freelancer search through the repository, then publishes each
 * outcome to LiveData for observers. Each public load method launches a coroutine in
 * viewModelScope, so the work is cancelled when the ViewModel is cleared. A success and a failure
 * go to separate LiveData fields through postValue, which can be called from any thread. A
 * separate helper blocks until the use case yields the first selected country.
 */
package com.norlaria.nanamarket.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.norlaria.nanamarket.order.model.FindFreelancerResponse
import com.norlaria.nanamarket.order.model.OrdersListResponse
import common.ApiResult
import xk.CurrentCountryUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import com.norlaria.nanamarket.order.OrdersRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import nana.client.countries.boundaries.model.Country

@HiltViewModel
class OrdersViewModel @Inject constructor(
    private val repository: OrdersRepository,
    val getSelectedCountryUseCase: CurrentCountryUseCase
) : ViewModel() {

    /**
     * Latest order list from getAllOrders; a failed load goes to errorLoadData instead, so neither
     * field is cleared by the other.
     */
    val orders = MutableLiveData<OrdersListResponse>()
    val errorLoadData = MutableLiveData<Throwable>()
    /**
     * Outcomes of retryFindFreelancer are kept apart from the order-list pair, so a retry never
     * overwrites the list or its error.
     */
    val retryResult = MutableLiveData<FindFreelancerResponse>()
    val retryError = MutableLiveData<Throwable>()

    // Waits for the first selected country emitted by the use case before returning.
    fun getCurrentSelectCountry(): Country? {
        var currentCountry: Country? = null
        // runBlocking holds the calling thread until the flow emits. first() throws if the flow
        // completes without emitting, so null comes back only when the emitted country is null.
        runBlocking {
            currentCountry = getSelectedCountryUseCase().first()
        }
        return currentCountry
    }

    fun getAllOrders() {
        viewModelScope.launch {
            val result = repository.fetchAllOrders()
            // A result that is neither Success nor Failure posts nothing.
            if (result is ApiResult.Success) {
                postOrders(result.value)
            }
            if (result is ApiResult.Failure) {
                onErrorLoadData(result.error)
            }
        }
    }

    fun retryFindFreelancer(orderId: String) {
        viewModelScope.launch {
            val result = repository.findFreelancer(orderId)
            if (result is ApiResult.Success) {
                postRetryResult(result.value)
            }
            if (result is ApiResult.Failure) {
                postRetryError(result.error)
            }
        }
    }

    private fun postRetryError(e: Throwable) {
        retryError.postValue(e)
    }

    private fun postOrders(k: OrdersListResponse) {
        this.orders.postValue(k)
    }

    private fun onErrorLoadData(e: Throwable) {
        errorLoadData.postValue(e)
    }

    private fun postRetryResult(d: FindFreelancerResponse) {
        retryResult.postValue(d)
    }
}
