/*
 * Fetches a store by id through IStoreRepository.getStore; no checks are made here, so an empty id
 * reaches the repository as is.
 */
package com.norlaria.nanamarket.timeSlots.domain.usecases

import com.norlaria.nanamarket.timeSlots.data.repositories.IStoreRepository
import com.norlaria.nanamarket.timeSlots.domain.StoreResult

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class GetStoreUseCase @Inject constructor(
    private val repository: IStoreRepository
) {
    suspend fun execute(storeId: String): Flow<StoreResult> = repository.getStore(storeId)
}
