/*
 * Shows one date's time slots as RecyclerView rows inflated from item_time_slots_times. setData
 * swaps the whole TimesItem list and redraws every row. Each holder receives the adapter's fixed
 * currency when it is created. On bind, it pushes the item and the currency into the binding and
 * wires a click that reports the item and its index to SetOnTimeSelect.
 */
package com.norlaria.nanamarket.timeSlots.presentaion

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.timeSlots.model.TimesItem
import r8.ItemTimeSlotsTimesBinding as TimeSlotsTimesBinding

class TimeSlotsTimesAdapter(
    val currency: String,
    private val setOnTimeSelect: SetOnTimeSelect
) :
    RecyclerView.Adapter<TimeSlotsTimesAdapter.ViewHolder>() {
    private var data: List<TimesItem> = emptyList()

    fun setData(data: List<TimesItem>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], setOnTimeSelect, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: TimeSlotsTimesBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context), R.layout.item_time_slots_times, parent, false
        )
        return ViewHolder(binding, currency)
    }

    fun getData(): List<TimesItem> {
        return data
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(private val binding: TimeSlotsTimesBinding, private val currency: String) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TimesItem, setOnTimeSelect: SetOnTimeSelect, position: Int) {

            binding.setItem(item)
            binding.setCurrency(currency)
            // Applies the new values at once, so a recycled row does not keep the previous item's
            // text until the next frame.
            binding.executePendingBindings()

            // Replaced on every bind, so a recycled view reports only the item it last showed.
            itemView.setOnClickListener {
                setOnTimeSelect.onTimeSelected(item, position)
            }
        }

    }
}
