/*
 * Turns domain time-slot requests into request entities, calls the remote data source and maps its
 * response into TimeSlotsResult values on the injected dispatcher. Fetching the next slots first
 * fills the request with the list items stored locally for that list, store and order. Changing an
 * order's slot goes straight to the remote call. Both flows catch any throw and emit it as a
 * failure result.
 */
package com.norlaria.nanamarket.timeSlots.data.repositories

import com.norlaria.nanamarket.timeSlots.data.api.ITimeSlotsRemoteDataSource
import com.norlaria.nanamarket.timeSlots.data.models.ChangeTimeSlotRequestEntity
import com.norlaria.nanamarket.timeSlots.data.models.ListItemsRequestEntity
import com.norlaria.nanamarket.timeSlots.data.models.TimeSlotsRequestEntity
import com.norlaria.nanamarket.timeSlots.data.source.ITimeSlotsLocalDataSource
import com.norlaria.nanamarket.timeSlots.domain.TimeSlotsResult
import com.norlaria.nanamarket.timeSlots.domain.models.ChangeTimeSlotRequest
import com.norlaria.nanamarket.timeSlots.domain.models.TimeSlotsRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import errors.ErrorInfo
import retrofit2.HttpException
import java.io.IOException
import javax.inject.Inject

class TimeSlotsRepository @Inject constructor(
    private val dispatcher: CoroutineDispatcher,
    private val remoteDataSource: ITimeSlotsRemoteDataSource,
    private val localDataSource: ITimeSlotsLocalDataSource
) : ITimeSlotsRepository {

    override fun getNextTimeSlots(request: TimeSlotsRequest): Flow<TimeSlotsResult> = flow {
        try {
            val requestEntity = TimeSlotsRequestEntity.ModelMapper.from(request)
            // The list and store ids are read from the domain request, while the order id comes
            // from the mapped entity.
            val items = localDataSource.getAllListItems(
                request.listId, request.storeId, requestEntity.orderId
            )
            // map is used only for its side effect: each local item is converted and appended to
            // the entity's listItems before the remote call.
            items.map {
                requestEntity.listItems.add(
                    ListItemsRequestEntity.ModelMapper.from(it)
                )
            }
            val response = remoteDataSource.getNextTimeSlots(requestEntity)
            // success is nullable: true emits the body as a success, false emits an Api failure
            // built from the body's message and code, and null emits nothing, so the flow
            // completes empty.
            if (response.success == true) {
                emit(TimeSlotsResult.GetTimeSlotsSuccess(response.body))
            }
            if (response.success == false) {
                emit(
                    TimeSlotsResult.GetTimeSlotsFailure(
                        ErrorInfo.Api(
                            response.body?.message,
                            response.body?.code
                        )
                    )
                )
            }
        } catch (t: Throwable) {
            // Any local or remote throw is emitted as a failure result, and the flow ends normally
            // instead of with an error; no connection is a network error.
            emit(TimeSlotsResult.GetTimeSlotsFailure(if (t is HttpException) ErrorInfo.Http(t) else if (t is IOException) ErrorInfo.NetworkError else ErrorInfo.Unexpected(t)))
        }
    }.flowOn(dispatcher)

    /**
     * Sends the mapped request without any local items; the response handling matches
     * getNextTimeSlots, including the empty flow when success is null.
     */
    override fun changeTimeSlotForOrder(request: ChangeTimeSlotRequest): Flow<TimeSlotsResult> = flow {
        try {
            val requestEntity = ChangeTimeSlotRequestEntity.ModelMapper.from(request)
            val response = remoteDataSource.changeTimeSlotForOrder(requestEntity)
            if (response.success == true) {
                emit(TimeSlotsResult.ChangeOrderTimeSlotsSuccess(response.body))
            }
            if (response.success == false) {
                emit(
                    TimeSlotsResult.ChangeOrderTimeSlotsFailure(
                        ErrorInfo.Api(
                            response.body?.message,
                            response.body?.code
                        )
                    )
                )
            }
        } catch (t: Throwable) {
            // HttpException maps to Http, IOException to NetworkError and any other throw to
            // Unexpected.
            emit(TimeSlotsResult.ChangeOrderTimeSlotsFailure(if (t is HttpException) ErrorInfo.Http(t) else if (t is IOException) ErrorInfo.NetworkError else ErrorInfo.Unexpected(t)))
        }
    }.flowOn(dispatcher)

}
