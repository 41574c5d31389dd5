/*
 * Wraps a titled list of orders as one expandable group for the expandable RecyclerView, together
 * with a caller-supplied isActiveGroupOrder flag.
 */
package com.norlaria.nanamarket.constructor

import com.norlaria.nanamarket.order.Orders
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class GroupOrders(title: String, items: List<Orders>, val isActiveGroupOrder: Boolean):
        ExpandableGroup<Orders>(title, items)
