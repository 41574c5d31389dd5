/*
 * Holds one day of upcoming delivery times as Gson reads it; selected has no SerializedName, so
 * Gson matches it by its field name and it otherwise stays false.
 */
package com.norlaria.nanamarket.timeSlots.data.models

import com.norlaria.nanamarket.timeSlots.model.TimesItem
import com.google.gson.annotations.SerializedName

data class NextTimesItem(
        @SerializedName("times")
        var times: List<TimesItem>? = null,
        @SerializedName("day_name")
        var dayName: String? = null,
        @SerializedName("custom_day_name")
        var customDayName: String? = null,
        var selected: Boolean = false
)
