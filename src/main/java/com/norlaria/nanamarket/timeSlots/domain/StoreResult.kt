/*
 * Wraps a store lookup outcome as either the loaded Store or an ErrorInfo.
 */
package com.norlaria.nanamarket.timeSlots.domain

import com.norlaria.nanamarket.store.model.Store

import errors.ErrorInfo

sealed class StoreResult {
    data class GetStoreSuccess(val response: Store) : StoreResult()
    data class GetStoreFailure(val error: ErrorInfo) : StoreResult()
}
