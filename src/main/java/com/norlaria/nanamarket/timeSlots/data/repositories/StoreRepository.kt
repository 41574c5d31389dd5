/*
 * Reads a store from the local data source, either by store id or through an order id, and wraps
 * the outcome in a StoreResult flow. Each collection runs the lookup on the injected dispatcher
 * and emits a success carrying the store, a not-found Api failure, or a failure built from
 * whatever the lookup threw.
 */
package com.norlaria.nanamarket.timeSlots.data.repositories

import com.norlaria.nanamarket.timeSlots.data.source.IStoreLocalDataSource
import com.norlaria.nanamarket.timeSlots.domain.StoreResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import errors.ErrorInfo
import retrofit2.HttpException
import javax.inject.Inject

class StoreRepository @Inject constructor(
    private val dispatcher: CoroutineDispatcher,
    private val localDataSource: IStoreLocalDataSource
) : IStoreRepository {

    override fun getStore(storeId: String): Flow<StoreResult> =
        flow {
            try {
                val store = localDataSource.getStore(storeId)
                // A null store means no match, and it becomes an Api failure with message "Not
                // Found" and code 404 rather than an exception.
                if (store !=null)
                    emit(StoreResult.GetStoreSuccess(store))
                else emit(StoreResult.GetStoreFailure(ErrorInfo.Api("Not Found",404)))
            } catch (t: Throwable) {
                // Only HttpException maps to ErrorInfo.Http; every other throw, IOException
                // included, becomes ErrorInfo.Unexpected, and the flow still completes normally.
                emit(StoreResult.GetStoreFailure(if (t is HttpException) ErrorInfo.Http(t) else ErrorInfo.Unexpected(t)))
            }
        }.flowOn(dispatcher)



    override fun getStoreByOrder(orderId: String): Flow<StoreResult> = flow {
        try {
            val store = localDataSource.getStoreByOrder(orderId)
            if (store !=null)
                emit(StoreResult.GetStoreSuccess(store))
            else emit(StoreResult.GetStoreFailure(ErrorInfo.Api("Not Found",404)))
        } catch (t: Throwable) {
            emit(StoreResult.GetStoreFailure(if (t is HttpException) ErrorInfo.Http(t) else ErrorInfo.Unexpected(t)))
        }
    }.flowOn(dispatcher)

}
