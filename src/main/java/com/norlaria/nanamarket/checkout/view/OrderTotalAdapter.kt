/*
 * Shows a list of TotalItem lines in a RecyclerView, binding each row's title and value into an
 * inflated CartEntryTotalLayoutBinding; setItems replaces the whole list at once.
 */
package com.norlaria.nanamarket.checkout.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import r8.CartEntryTotalLayoutBinding
import totals.TotalItem

/** An order's totals, a line each: its title and amount. */
class OrderTotalAdapter(private val context: Context) : RecyclerView.Adapter<OrderTotalAdapter.ViewHolder>() {
    private var items: List<TotalItem> = emptyList()

    class ViewHolder(val binding: CartEntryTotalLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Only swaps the reference and notifies nothing, so rows already on screen stay as they are
     * until the adapter is told of the change.
     */
    fun setItems(list: List<TotalItem>) {
        items = list
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(CartEntryTotalLayoutBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.totalTitle.text = items[position].title
        holder.binding.totalValue.text = items[position].value
    }
}
