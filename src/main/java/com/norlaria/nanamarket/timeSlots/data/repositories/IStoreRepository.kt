/*
 * Looks up a store by its own id or by an order id, returning StoreResult flows.
 */
package com.norlaria.nanamarket.timeSlots.data.repositories

import com.norlaria.nanamarket.timeSlots.domain.StoreResult
import kotlinx.coroutines.flow.Flow

interface IStoreRepository {
    fun getStore(storeId: String): Flow<StoreResult>
    fun getStoreByOrder(orderId: String): Flow<StoreResult>
}
