package com.norlaria.nanamarket.order.model

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.order.Orders

/** An order with its products, as the order details call returns it. */
class OrderProductsResponse {
    @SerializedName("orders")
    var orders: List<Orders>? = null
}
