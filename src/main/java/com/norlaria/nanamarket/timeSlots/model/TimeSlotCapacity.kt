/*
 * Lists the capacity states a slot can report; @Keep stops shrinking tools from renaming the
 * constants.
 */
package com.norlaria.nanamarket.timeSlots.model

import androidx.annotation.Keep

@Keep
enum class TimeSlotCapacity {
    BUSY,

    FULL,

    NOT_AVAILABLE,

    NORMAL
}
