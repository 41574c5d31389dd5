/*
 * Declares store lookups by store id or by order id.
 */
package com.norlaria.nanamarket.timeSlots.data.source

import com.norlaria.nanamarket.store.model.Store

interface IStoreLocalDataSource {
    fun getStore(storeId: String): Store
    fun getStoreByOrder(orderId: String): Store
}
