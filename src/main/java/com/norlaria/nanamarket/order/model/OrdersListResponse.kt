package com.norlaria.nanamarket.order.model

import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.order.Orders

/** The user's orders, in the groups the server sends them in. */
class OrdersListResponse {
    @SerializedName("order_groups")
    var orderGroups: List<OrderGroup> = emptyList()
}

class OrderGroup {
    var title: String? = null
    var orders: List<Orders> = emptyList()
}

/** A new search for a driver for an instant order. */
class FindFreelancerResponse {
    @SerializedName("search_start_time")
    var searchStartTime: Long? = null

    @SerializedName("search_attempts")
    var searchAttempts: Int? = null

    @SerializedName("search_status")
    var searchStatus: Int? = null

    /** The instant order as the new search left it: its time (seconds), minutes to wait, status. */
    @SerializedName("time")
    var time: Long? = null

    @SerializedName("waiting_time")
    var waitingTime: Int? = null

    @SerializedName("status")
    var status: Int? = null
}

/** The latest order first. */
class OrderDateComparator : Comparator<Orders> {
    override fun compare(first: Orders, second: Orders) = second.createTime.compareTo(first.createTime)
}
