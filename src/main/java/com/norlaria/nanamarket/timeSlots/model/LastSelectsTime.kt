/*
 * Stores the last selected slot, its id and its date; the date is 0 until set.
 */
package com.norlaria.nanamarket.timeSlots.model

class LastSelectsTime {
    var timeSlot: TimesItem? = null
    var timeSlotId: String? = null
    var date:Long=0
}
