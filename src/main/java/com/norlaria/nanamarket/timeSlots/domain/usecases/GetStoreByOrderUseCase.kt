/*
 * Looks up the store tied to an order by passing the order id to IStoreRepository.getStoreByOrder
 * and returning its Flow of StoreResult unchanged.
 */
package com.norlaria.nanamarket.timeSlots.domain.usecases

import com.norlaria.nanamarket.timeSlots.data.repositories.IStoreRepository
import com.norlaria.nanamarket.timeSlots.domain.StoreResult

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class GetStoreByOrderUseCase @Inject constructor(
    private val repository: IStoreRepository
) {
    suspend fun execute(orderId: String): Flow<StoreResult> = repository.getStoreByOrder(orderId)
}
