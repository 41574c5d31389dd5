/*
 * Callback for a time row being picked, with the row's adapter index.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

import com.norlaria.nanamarket.timeSlots.model.TimesItem

interface SetOnTimeSelect {
    fun onTimeSelected(item: TimesItem, position: Int)
}
