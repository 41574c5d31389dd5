/*
 * Implements both store lookups by passing each call straight to OrderUtils, with no caching or
 * error handling of its own.
 */
package com.norlaria.nanamarket.timeSlots.data.source

import com.norlaria.nanamarket.store.model.Store

import javax.inject.Inject

import orders.OrderUtils

class StoreLocalDataSource @Inject constructor() : IStoreLocalDataSource {

    override fun getStore(storeId: String): Store {
        return OrderUtils.getStore(storeId)
    }

    override fun getStoreByOrder(orderId: String): Store {
        return OrderUtils.getOrderStore(orderId)
    }
}
