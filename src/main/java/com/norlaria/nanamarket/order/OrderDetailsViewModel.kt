/*
 * Loads an order's products, its freelancer and the store's items as RxJava streams from the
 * repository, and records analytics events for order screens. Each stream runs on the IO scheduler
 * and delivers on the main thread, and each stream writes into a pair of LiveData fields, one for
 * the result and one for the error. All subscriptions share one bag, which is disposed in
 * onCleared. Several helpers use runBlocking to read the current country or active address, so
 * they block the thread that calls them. The store item load needs an active address first.
 */
package com.norlaria.nanamarket.order

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ba.CancelOrderChoiceClickedEventUseCase
import ba.CanceledOrderDetailsScreenLoadedEventUseCase
import ba.EditOrderButtonClickedEventUseCase
import ba.EditOrderSectionScreenLoadedEventUseCase
import ba.OrderEventData
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.order.model.FindFreelancerResponse
import com.norlaria.nanamarket.order.model.OrderProductsResponse
import com.norlaria.nanamarket_v2.enities.StoreItemsResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import eh.MainThreadSchedulers
import fh.DisposableBag
import sh.IoSchedulers
import sv.ApiResponse
import analytics.AddressAnalytics
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import addressusecases.GetActiveAddressUseCase
import lk.GetBooleanRemoteConfigUseCase
import lk.isEnabled
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.countries.boundaries.model.Country
import outcome.valueOrNull
import addressusecases.GetAddressTypeDetailedMessageUseCase
import xk.CurrentCountryUseCase
import java.util.Objects

@HiltViewModel
class OrderDetailsViewModel @Inject constructor(
    private val repository: OrderDetailsRepository,
    val getSelectedCountryUseCase: CurrentCountryUseCase,
    val getActiveAddressUseCase: GetActiveAddressUseCase,
    val getAddressTypeDetailedMessageUseCase: GetAddressTypeDetailedMessageUseCase,
    val editOrderButtonClickedEventUseCase: EditOrderButtonClickedEventUseCase,
    val editOrderSectionScreenLoadedEventUseCase: EditOrderSectionScreenLoadedEventUseCase,
    val cancelOrderChoiceClickedEventUseCase: CancelOrderChoiceClickedEventUseCase,
    val canceledOrderDetailsScreenLoadedEventUseCase: CanceledOrderDetailsScreenLoadedEventUseCase,
    val getBooleanRemoteConfigUseCase: GetBooleanRemoteConfigUseCase

) : ViewModel() {

    /**
     * A success writes the result field and a failure writes the matching error field, and neither
     * write resets the other, so an observer may still hold a value from an earlier call.
     */
    val orderProductsResult = MutableLiveData<sv.ApiResponse<OrderProductsResponse>>()
    val orderProductsError = MutableLiveData<Throwable?>()
    val freelancerResult = MutableLiveData<ApiResponse<FindFreelancerResponse>?>()
    val freelancerError = MutableLiveData<Throwable?>()
    val itemResult = MutableLiveData<ApiResponse<StoreItemsResponse>>()
    val itemError = MutableLiveData<Throwable?>()

    /**
     * Because the bag is lazy, it is first created on the first add, or in onCleared if nothing
     * was ever loaded.
     */
    private val disposable by lazy { DisposableBag() }

    override fun onCleared() {
        // Disposing the bag stops pending subscriptions, so no callback posts into LiveData after
        // the ViewModel is cleared.
        disposable.dispose()
        super.onCleared()
    }

    /**
     * Each call adds a new subscription, so overlapping calls run side by side and whichever
     * finishes last sets freelancerResult.
     */
    fun loadFreelancer(orderId: String) {
        disposable.add(
            repository.findFreelancer(orderId)
                .subscribeOn(IoSchedulers.scheduler)
                .observeOn(MainThreadSchedulers.scheduler)
                .subscribe({onFreelancerLoaded(it)}, {onFreelancerError(it)})
        )
    }

    fun getCurrentSelectCountry(): Country? {
        var currentCountry: Country? = null
        // This waits for the first value of the country flow. If the flow completes without
        // emitting, first() throws NoSuchElementException.
        runBlocking {
            getSelectedCountryUseCase().first().also {
                currentCountry = it
            }
        }
        return currentCountry
    }

    fun loadItems(storeId: String) {
        // When no active address is available, no request is made and neither itemResult nor
        // itemError changes.
        getCurrentSelectedAddress()?.let {
            disposable.add(
                repository.getStoreItems(storeId,it.latitude,it.longitude)
                    .subscribeOn(IoSchedulers.scheduler)
                    .observeOn(MainThreadSchedulers.scheduler)
                    .subscribe({onItemLoaded(it)},{onItemError(it)})
            )
        }
    }

    private val objectResult = MutableLiveData<ApiResponse<Objects>>()
    private val objectError = MutableLiveData<Throwable?>()

    private fun onItemError(it: Throwable) {
        itemError.postValue(it)
    }

    private fun onFreelancerError(it: Throwable) {
        freelancerError.postValue(it)
    }

    /**
     * postValue can be called from any thread. If several posts arrive before the main thread
     * runs, observers receive only the last one.
     */
    private fun onOrderProductsLoaded(response: sv.ApiResponse<OrderProductsResponse>) {
        orderProductsResult.postValue(response)
    }
    private fun onFreelancerLoaded(response: ApiResponse<FindFreelancerResponse>) {
        freelancerResult.postValue(response)
    }
    private fun onItemLoaded(response: ApiResponse<StoreItemsResponse>) {
        itemResult.postValue(response)
    }

    private fun onErrorLoadData(it: Throwable) {
        orderProductsError.postValue(it)
    }
    fun onCancelOrderChoiceClicked(editOrder: Orders) {
        // The suspend use case runs in viewModelScope, so it is cancelled when the ViewModel is
        // cleared. The numeric orderId is sent as a string.
        viewModelScope.launch {
            cancelOrderChoiceClickedEventUseCase(
                OrderEventData(
                    orderId =editOrder.orderId.toString(),
                    orderStatus = editOrder.status,
                    storeId = editOrder.storeId,
                    storeName = editOrder.storeName
                )
            )
        }
    }

    fun onCanceledOrderDetailsScreenLoaded(editOrder: Orders) {
        viewModelScope.launch {
            // No orderStatus is passed here, so OrderEventData falls back on its default for that
            // field.
            canceledOrderDetailsScreenLoadedEventUseCase(
                OrderEventData(
                    orderId =editOrder.orderId.toString(),
                    storeId = editOrder.storeId,
                    storeName = editOrder.storeName
                )
            )
        }
    }

    /**
     * sectionName is passed through unchanged, including when it is null.
     */
    fun onEditOrderButtonClicked(editOrder: Orders,sectionName:String?) {
        viewModelScope.launch {
            editOrderButtonClickedEventUseCase(
                OrderEventData(
                    orderId =editOrder.orderId.toString(),
                    orderStatus = editOrder.status,
                    storeId = editOrder.storeId,
                    storeName = editOrder.storeName,
                    sectionName = sectionName
                )
            )
        }
    }

    fun onEditOrderSectionScreenLoaded(editOrder: Orders) {
        viewModelScope.launch {
            editOrderSectionScreenLoadedEventUseCase(
                OrderEventData(
                    orderId =editOrder.orderId.toString(),
                    orderStatus = editOrder.status,
                    storeId = editOrder.storeId,
                    storeName = editOrder.storeName
                )
            )
        }
    }

    fun trackOrderDetails(orderId: String) {
        AddressAnalytics.getInstance().trackOrder(orderId)
    }

    /**
     * Sends the event name with a payload of the form "order=<orderId>", for example "order=42".
     */
    fun trackRateOrderClicked(orderId: String) = AddressAnalytics.getInstance().track("rate_order_clicked", "order=$orderId")

    fun getAddressTypeDetailedMessage(activeAddress: Address?): String {
        return runBlocking {
            // An empty string is returned when activeAddress is null or the use case yields null.
            activeAddress?.let(getAddressTypeDetailedMessageUseCase::execute).orEmpty()
        }
    }

    // Blocks the calling thread until the active address has been loaded.
    fun getCurrentSelectedAddress(): AddressEntity? {
        return runBlocking {
            // valueOrNull turns a failed lookup into null, so callers cannot tell a failure from
            // having no address.
            getActiveAddressUseCase().valueOrNull()
        }
    }

    /**
     * Returns the same object as orderProductsResult, typed as read-only LiveData.
     */
    fun getOrderResult(): androidx.lifecycle.LiveData<ApiResponse<OrderProductsResponse>> = orderProductsResult

    fun loadOrder(orderId: String) = getOrdersDetails(orderId)

    fun getOrdersDetails(orderId: String) {
        viewModelScope.launch {
            // The repository request starts only after the remote config flag has been read. If
            // the ViewModel is cleared before that, the coroutine is cancelled and no subscription
            // is ever added.
            val isEditOrderRemoteConfigValue = getBooleanRemoteConfigUseCase.isEnabled()
            disposable.add(
                repository.getOrderProducts(orderId,isEditOrderRemoteConfigValue)
                    .subscribeOn(IoSchedulers.scheduler)
                    .observeOn(MainThreadSchedulers.scheduler)
                    .subscribe({onOrderProductsLoaded(it)},{onErrorLoadData(it)})
            )
        }
    }
}
