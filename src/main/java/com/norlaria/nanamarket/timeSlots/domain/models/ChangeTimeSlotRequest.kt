/*
 * Holds the store, coordinates, order and delivery-time ids that ChangeOrderTimeSlotUseCase hands
 * to changeTimeSlotForOrder.
 */
package com.norlaria.nanamarket.timeSlots.domain.models

data class ChangeTimeSlotRequest (
    var storeId: String,
    var longitude: Double,
    var latitude: Double,
    var orderId: String,
    var deliveryTimeId : String
)
