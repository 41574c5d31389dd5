/*
 * Fills a RecyclerView with NextTimesItem dates, inflating each row from item_date through data
 * binding. setData replaces the whole list and redraws every row, and getData returns the same
 * list the rows were bound from. Each bound row gets the shared SetOnDateSelect listener and its
 * index.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.timeSlots.data.models.NextTimesItem
import r8.ItemDateBinding as TimeSlotItemBinding

class TimeSlotDatesAdapter(private val setOnDateSelect: SetOnDateSelect) :
    RecyclerView.Adapter<ViewHolder>() {
    private var data: List<NextTimesItem> = emptyList()

    fun setData(data: List<NextTimesItem>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Passes the index so the listener can look up the picked date in getData(); a full rebind
        // after each setData keeps it current.
        holder.bind(data[position], setOnDateSelect, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: TimeSlotItemBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_date, parent, false
        )
        return ViewHolder(binding)
    }

    fun getData(): List<NextTimesItem> {
        return data
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
