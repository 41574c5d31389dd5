package com.norlaria.nanamarket.timeSlots.data.api

import com.norlaria.nanamarket.timeSlots.data.models.ChangeTimeSlotRequestEntity
import com.norlaria.nanamarket.timeSlots.data.models.TimeSlotsRequestEntity
import com.norlaria.nanamarket.timeSlots.data.models.TimeSlotsResponse
import com.norlaria.nanamarket.timeSlots.model.ChangeTimeResponse
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import sv.ApiResponse as a_2

/**
 * Retrofit service of suspend POSTs with the request entity as body. The endpoints send different
 * api-version headers, 2.0.0 and 1.0, so changing one leaves the other unaffected.
 */
interface ITimeSlotsRemoteDataSource {

    /**
     * Get next time slots
     * @param request [TimeSlotsRequestEntity]
     * @return response wrapping [TimeSlotsResponse]
     */
    @Headers("api-version: 2.0.0")
    @POST("get_next_times")
    suspend fun getNextTimeSlots(@Body request: TimeSlotsRequestEntity): a_2<TimeSlotsResponse>


    /**
     * Change order time slot
     * @param request [ChangeTimeSlotRequestEntity]
     * @return response wrapping [ChangeTimeResponse]
     */
    @Headers("api-version: 1.0")
    @POST("change_order_timeslot")
    suspend fun changeTimeSlotForOrder(@Body request: ChangeTimeSlotRequestEntity): a_2<ChangeTimeResponse>


}
