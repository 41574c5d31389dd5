package ba

import analytics.AddressAnalytics
import javax.inject.Inject

/** What an order event tells about the order. */
data class OrderEventData(
    val orderId: String,
    val orderStatus: Int? = null,
    val storeId: String? = null,
    val storeName: String? = null,
    val sectionName: String? = null
)

/** What a cancel event tells about the order, and the reason chosen. */
data class CancelOrderEvent(
    val orderId: String,
    val storeName: String?,
    val orderStatus: String?,
    val paymentMethod: String?,
    val reason: String? = null
)

/** Each use case records its own event with what the screen passes. */
abstract class OrderEventUseCase<T>(private val event: String) {
    suspend operator fun invoke(data: T) = AddressAnalytics.getInstance().track(event, data.toString())
}

class CancelOrderChoiceClickedEventUseCase @Inject constructor() : OrderEventUseCase<OrderEventData>("cancel_order_choice_clicked")

class CanceledOrderDetailsScreenLoadedEventUseCase @Inject constructor() : OrderEventUseCase<OrderEventData>("canceled_order_details_loaded")

class EditOrderButtonClickedEventUseCase @Inject constructor() : OrderEventUseCase<OrderEventData>("edit_order_clicked")

class EditOrderSectionScreenLoadedEventUseCase @Inject constructor() : OrderEventUseCase<OrderEventData>("edit_order_section_loaded")

class CancelOrderSectionScreenLoadedEventUseCase @Inject constructor() : OrderEventUseCase<CancelOrderEvent>("cancel_order_section_loaded")

class CancelOrderOptionClickedEventUseCase @Inject constructor() : OrderEventUseCase<CancelOrderEvent>("cancel_order_option_clicked")

class CancelOrderButtonClickedEventUseCase @Inject constructor() : OrderEventUseCase<CancelOrderEvent>("cancel_order_clicked")
