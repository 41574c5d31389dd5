/*
 * Runs the order-cancellation screen. handleIntent either collects use-case flows or builds
 * results locally, and every result goes through toState before being written to stateFlow.
 * SetOrderInfo stores the order info that the Cancel, BuildOrderUrl and Track intents read later,
 * so those intents only see it after SetOrderInfo has been handled. The public on… methods send
 * analytics events on viewModelScope, each built from an EditOrder.
 */
package com.norlaria.nanamarket.cancelOrder.presentaion

import androidx.lifecycle.viewModelScope
import ba.CancelOrderButtonClickedEventUseCase
import ba.CancelOrderEvent
import ba.CancelOrderOptionClickedEventUseCase
import ba.CancelOrderSectionScreenLoadedEventUseCase
import com.norlaria.nanamarket.order.EditOrder
import f8.CancelResult
import h8.CancelRequest
import h8.OrderInfo
import analytics.AddressAnalytics
import j8.CancelOrderUseCase
import j8.GetCancelOptionsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import jv.BaseViewModel
import k8.CancelOrderIntent
import k8.CancelOrderState
import kotlinx.coroutines.launch
import pv.CancelOptionsParams

@HiltViewModel
class CancelOrderViewModel @Inject constructor(
    private val getCancelOptionsUseCase: GetCancelOptionsUseCase,
    private val cancelOrderUseCase: CancelOrderUseCase,
    private val cancelOrderSectionScreenLoadedEventUseCase: CancelOrderSectionScreenLoadedEventUseCase,
    private val cancelOrderOptionClickedEventUseCase: CancelOrderOptionClickedEventUseCase,
    private val cancelOrderButtonClickedEventUseCase: CancelOrderButtonClickedEventUseCase
) : BaseViewModel<CancelOrderIntent, CancelResult, CancelOrderState>(CancelOrderState.Initial) {

    /**
     * Null until SetOrderInfo arrives. toCancelRequest, buildOrderUrl, hasOrderNumber,
     * isDefaultCode and Track all read it, so before then they see null.
     */
    private var orderInfo: OrderInfo? = null

    override suspend fun handleIntent(intent: CancelOrderIntent) {
        // Every branch except Track writes a new state. Track only reports to analytics, and with
        // no orderInfo the elvis falls back to intent.reason.
        when (intent) {
            is CancelOrderIntent.Load -> {
                // Each value the options flow emits replaces the state. collect suspends until the
                // flow completes, so this intent is not finished before then.
                getCancelOptionsUseCase(CancelOptionsParams()).collect { stateFlow.value = toState(it) }
            }
            is CancelOrderIntent.Cancel -> {
                cancelOrderUseCase(intent.toCancelRequest()).collect { stateFlow.value = toState(it) }
            }
            is CancelOrderIntent.SetOrderInfo -> {
                orderInfo = intent.orderInfo
                // Loaded is derived from the orderInfo just stored. For example, code "0000" with
                // orderId "" gives isDefaultCode true and hasOrderNumber false.
                stateFlow.value = toState(CancelResult.Loaded(isDefaultCode(), hasOrderNumber(), orderInfo?.detail))
            }
            is CancelOrderIntent.BuildOrderUrl -> {
                stateFlow.value = toState(intent.buildOrderUrl())
            }
            is CancelOrderIntent.Track -> {
                // With the default code "0000" the reason comes from the intent, otherwise from the order info
                AddressAnalytics.getInstance().trackCancelOrder(intent.screenName, intent.actionName, intent.category, if (orderInfo?.code == "0000") intent.reason else orderInfo?.reason ?: intent.reason)
            }
        }
    }

    /**
     * Maps each CancelResult onto one CancelOrderState. The when has no else branch, so a new
     * CancelResult subtype needs its own branch here.
     */
    protected fun toState(result: CancelResult): CancelOrderState {
        return when (result) {
            is CancelResult.Loading -> CancelOrderState.Loading
            is CancelResult.OptionsLoaded -> CancelOrderState.Options(result.options)
            is CancelResult.OptionsError -> CancelOrderState.OptionsError(result.message)
            is CancelResult.Cancelled -> CancelOrderState.Cancelled
            is CancelResult.CancelFailed -> CancelOrderState.CancelFailed(result.message)
            is CancelResult.CancelError -> CancelOrderState.CancelError(result.message)
            is CancelResult.Url -> CancelOrderState.Url(result.url)
            is CancelResult.Loaded -> CancelOrderState.Loaded(result.isDefaultCode, result.hasOrderNumber, result.detail)
        }
    }

    private fun CancelOrderIntent.BuildOrderUrl.buildOrderUrl(): CancelResult.Url {
        // Joins the stored order's orderId with the intent's orderId. For example, stored "55" and
        // intent 12 give "55&orderId=12".
        return CancelResult.Url("${orderInfo?.orderId}&orderId=$orderId")
    }

    private fun hasOrderNumber(): Boolean {
        // True only when orderInfo is set and its orderId is neither null nor empty.
        return orderInfo?.orderId.isNullOrEmpty().not()
    }

    private fun isDefaultCode(): Boolean {
        return orderInfo?.code == "0000"
    }

    private fun CancelOrderIntent.Cancel.toCancelRequest(): CancelRequest {
        // Passes the stored orderInfo as it is, which is null if SetOrderInfo has not been handled
        // yet.
        return CancelRequest(selectedReason, note, orderInfo)
    }

    /**
     * Launches on viewModelScope, so the call returns at once. The numeric orderId is sent as a
     * string.
     */
    fun onCancelOrderSectionScreenLoaded(order: EditOrder) {
        viewModelScope.launch {
            cancelOrderSectionScreenLoadedEventUseCase(
                CancelOrderEvent(
                    orderId = order.orderId.toString(),
                    storeName = order.store.name,
                    orderStatus = order.orderStatus,
                    paymentMethod = order.paymentMethod
                )
            )
        }
    }

    /**
     * Builds the same event as the screen-loaded method, with the chosen cancellation reason
     * added.
     */
    fun onCancelOrderOptionClicked(order: EditOrder, selectedReason: String) {
        viewModelScope.launch {
            cancelOrderOptionClickedEventUseCase(
                CancelOrderEvent(
                    orderId = order.orderId.toString(),
                    storeName = order.store.name,
                    orderStatus = order.orderStatus,
                    paymentMethod = order.paymentMethod,
                    reason = selectedReason
                )
            )
        }
    }

    /**
     * Builds the same event without a reason, and sends it through the button-clicked use case.
     */
    fun onCancelOrderButtonClicked(order: EditOrder) {
        viewModelScope.launch {
            cancelOrderButtonClickedEventUseCase(
                CancelOrderEvent(
                    orderId = order.orderId.toString(),
                    storeName = order.store.name,
                    orderStatus = order.orderStatus,
                    paymentMethod = order.paymentMethod,
                )
            )
        }
    }

}
