/*
 * Pairs one date value with its day names and the list of time slots offered on that date.
 */
package com.norlaria.nanamarket.timeSlots.model

class DateObject (private var date: Long, val day_name: String?, val customDayName: String?, val timesSlot: ArrayList<TimesItem>){

    fun getDate(): Long {
        return date
    }

    fun setDate(date: Long) {
        this.date = date
    }
}
