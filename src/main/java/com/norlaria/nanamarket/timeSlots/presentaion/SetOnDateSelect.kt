/*
 * Callback for a date row being picked, with the row's adapter index.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

import com.norlaria.nanamarket.timeSlots.data.models.NextTimesItem

interface SetOnDateSelect {
    fun onDateSelected(item: NextTimesItem, position: Int)
}
