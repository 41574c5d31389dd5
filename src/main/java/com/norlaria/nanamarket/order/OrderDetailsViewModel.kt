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
import eb.c_2
import analytics.AddressAnalytics
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import addressusecases.GetActiveAddressUseCase
import lk.GetBooleanRemoteConfigUseCase
import lk.isEditOrderEnabled
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.countries.boundaries.model.Country
import ov.d_2
import addressusecases.GetAddressTypeDetailedMessageUseCase
import xk.CurrentCountryUseCase
import java.util.Objects

class OrderDetailsViewModel @Inject constructor(
    private val repository: CloseReplacementsEvent,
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
     * Each load has its own result and error LiveData; an error goes only to the error one and
     * leaves the last result as it was.
     */
    val orderProductsResult = MutableLiveData<sv.ApiResponse<OrderProductsResponse>>()
    val orderProductsError = MutableLiveData<Throwable?>()
    val freelancerResult = MutableLiveData<c_2<FindFreelancerResponse?>?>()
    val freelancerError = MutableLiveData<Throwable?>()
    val itemResult = MutableLiveData<c_2<StoreItemsResponse?>>()
    val itemError = MutableLiveData<Throwable?>()

    /**
     * Created on first use, then shared by every load subscription this view model adds.
     */
    private val disposable by lazy { fh.a_2() }

    fun loadFreelancer(orderId: String) {
        // Each call adds a new subscription, so repeated calls with the same orderId run separate
        // requests.
        disposable.c(
            repository.findFreelancer(orderId)
                .q(sh.a_2.a())
                .i(eh.a_2.a())
                .n({onFreelancerLoaded(it)}, {onFreelancerError(it)})
        )
    }

    fun getCurrentSelectCountry(): Country? {
        var currentCountry: Country? = null
        viewModelScope.launch {
            getSelectedCountryUseCase().first().also {
                currentCountry = it
            }
        }
        return currentCountry
    }

    /**
     * Reads the active address through getCurrentSelectedAddress, so the calling thread blocks
     * first.
     */
    fun loadItems(storeId: String) {
        // When there is no active address, no request is made and neither itemResult nor itemError
        // changes.
        getCurrentSelectedAddress()?.let {
            disposable.c(
                repository.getStoreItems(storeId,it.latitude,it.longitude)
                    .q(sh.a_2.a())
                    .i(eh.a_2.a())
                    .n({onItemLoaded(it)},{onItemError(it)})
            )
        }
    }

    private val objectResult = MutableLiveData<c_2<Objects>>()
    private val objectError = MutableLiveData<Throwable?>()

    private fun onItemError(it: Throwable) {
        itemError.l(it)
    }

    private fun onFreelancerError(it: Throwable) {
        freelancerError.l(it)
    }

    private fun onOrderProductsLoaded(response: sv.ApiResponse<OrderProductsResponse>) {
        orderProductsResult.l(response)
    }
    private fun onFreelancerLoaded(response: c_2<FindFreelancerResponse?>) {
        freelancerResult.l(response)
    }
    private fun onItemLoaded(response: c_2<StoreItemsResponse?>) {
        itemResult.l(response)
    }

    private fun onErrorLoadData(it: Throwable) {
        orderProductsError.l(it)
    }
    /**
     * Tracking runs in viewModelScope, so it does not block the caller.
     */
    fun onCancelOrderChoiceClicked(editOrder: EditOrder) {
        viewModelScope.launch {
            cancelOrderChoiceClickedEventUseCase(
                OrderEventData(
                    orderId =editOrder.orderId.toString(),
                    orderStatus = editOrder.status.value,
                    storeId = editOrder.storeId,
                    storeName = editOrder.storeName
                )
            )
        }
    }

    /**
     * Unlike the other order events, this one sends no orderStatus.
     */
    fun onCanceledOrderDetailsScreenLoaded(editOrder: EditOrder) {
        viewModelScope.launch {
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
     * sectionName may be null and is passed through to the event unchanged.
     */
    fun onEditOrderButtonClicked(editOrder: EditOrder,sectionName:String?) {
        viewModelScope.launch {
            editOrderButtonClickedEventUseCase(
                OrderEventData(
                    orderId =editOrder.orderId.toString(),
                    orderStatus = editOrder.status.value,
                    storeId = editOrder.storeId,
                    storeName = editOrder.storeName,
                    sectionName = sectionName
                )
            )
        }
    }

    fun onEditOrderSectionScreenLoaded(editOrder: EditOrder) {
        viewModelScope.launch {
            editOrderSectionScreenLoadedEventUseCase(
                OrderEventData(
                    orderId =editOrder.orderId.toString(),
                    orderStatus = editOrder.status.value,
                    storeId = editOrder.storeId,
                    storeName = editOrder.storeName
                )
            )
        }
    }

    /**
     * Runs synchronously on the calling thread through the AddressAnalytics singleton.
     */
    fun trackOrderDetails(orderId: String) {
        AddressAnalytics.getInstance().trackOrder(orderId)
    }

    fun getAddressTypeDetailedMessage(activeAddress: Address?): String {
        // Blocks the calling thread until the message has been produced.
        return runBlocking {
            getAddressTypeDetailedMessageUseCase.getMessage(activeAddress)
        }
    }

    // Blocks the calling thread until the active address has been loaded.
    fun getCurrentSelectedAddress(): AddressEntity? {
        return runBlocking {
            d_2.c(getActiveAddressUseCase())
        }
    }

    fun getOrdersDetails(orderId: String) {
        viewModelScope.launch {
            // The request is built only after the edit-order flag has been read, so
            // getOrderProducts always receives that flag's value for this call.
            val isEditOrderRemoteConfigValue = getBooleanRemoteConfigUseCase.isEditOrderEnabled()
            disposable.c(
                repository.getOrderProducts(orderId,isEditOrderRemoteConfigValue)
                    .q(sh.a_2.a())
                    .i(eh.a_2.a())
                    .n({onOrderProductsLoaded(it)},{onErrorLoadData(it)})
            )
        }
    }
}
