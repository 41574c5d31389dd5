/*
 * Binds one date row to a NextTimesItem and reports taps on it through SetOnDateSelect.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.timeSlots.data.models.NextTimesItem
import r8.ItemDateBinding as TimeSlotItemBinding

class ViewHolder(private val binding: TimeSlotItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
    fun bind(item: NextTimesItem, setOnDateSelect: SetOnDateSelect, position: Int) {
        binding.item = item
        // Applies the new item at once so a recycled row doesn't show the old item for a frame.
        binding.executePendingBindings()
        itemView.setOnClickListener {
            setOnDateSelect.onDateSelected(item, position)
        }
    }

}
