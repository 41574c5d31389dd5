/*
 * Picks a time-slot TextView's colour from its TimesItem, compiled into the
 * TimeSlotsTimesAdapterKt class. The checks run in order: an invalid item is dimmed first, then an
 * offer price turns red, and otherwise the colour starts black and changes with capacity.
 */
@file:JvmName("TimeSlotsTimesAdapterKt")

package com.norlaria.nanamarket.timeSlots.presentaion

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.timeSlots.model.TimeSlotCapacity
import com.norlaria.nanamarket.timeSlots.model.TimesItem

fun setTextColor(textView: TextView, item: TimesItem?) {
    // With a null item, both this check and the offer check are false, so a null item ends up
    // black_87.
    if (item?.valid == false) {
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.black_38))
    }
    else if(item?.offerTime == true && textView.id == R.id.tv_price) {
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.red_do_not_replace))
    }
    else {
        // Set before the when so an unmatched capacity keeps black_87 rather than a recycled
        // view's earlier colour.
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.black_87))
        when (item?.timeSlotCapacity) {
            null -> textView.setTextColor(ContextCompat.getColor(textView.context, R.color.black_87))
            TimeSlotCapacity.BUSY -> textView.setTextColor(
                ContextCompat.getColor(
                    textView.context,
                    R.color.orange_light
                )
            )
            // FULL and NOT_AVAILABLE share gray_190, while BUSY stands out in orange.
            TimeSlotCapacity.FULL -> textView.setTextColor(ContextCompat.getColor(textView.context, R.color.gray_190))
            TimeSlotCapacity.NOT_AVAILABLE -> textView.setTextColor(
                ContextCompat.getColor(
                    textView.context,
                    R.color.gray_190
                )
            )
            else -> Unit
        }
    }
}
