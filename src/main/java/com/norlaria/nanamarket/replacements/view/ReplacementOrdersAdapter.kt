/*
 * Binds ReplacementListItem rows, each showing the product's title and the option chosen for it,
 * and forwards taps over EventBus rather than through a callback. The adapter owns its list:
 * addData and setItems either replace or extend it, then redraw every row.
 */
package com.norlaria.nanamarket.replacements.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.store.model.Store
import events.OpenReplacementBottomSheetEvent
import org.greenrobot.eventbus.EventBus
import replacement.ReplacementListItem

/**
 * The products to replace, each with the replacement chosen for it; a tap opens the options sheet
 * (OpenReplacementBottomSheetEvent). Checkout lists the cart's products, otherwise the order's missing ones.
 */
class ReplacementOrdersAdapter(
    private val checkout: Boolean,
    private val store: Store?,
    private val context: Context
) : RecyclerView.Adapter<ReplacementOrdersAdapter.ItemViewHolder>() {

    private val items = ArrayList<ReplacementListItem>()

    class ItemViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.replacment_item, parent, false)
    ) {
        val title: TextView = itemView.findViewById(R.id.replacement_product_title)
        val option: TextView = itemView.findViewById(R.id.replacement_option)
    }

    fun addData(list: List<ReplacementListItem>, clear: Boolean) {
        if (clear) items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * append true keeps the existing rows, the inverse of addData's clear flag.
     */
    fun setItems(list: List<ReplacementListItem>, append: Boolean) = addData(list, !append)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemViewHolder(parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.product.title
        // Under the pick option the picked product's title is shown, falling back to the option
        // name when that title is null; any other option shows its name.
        holder.option.text = if (item.optionName == "Pick Replacement") item.replacementProduct.title ?: item.optionName else item.optionName
        // The item is looked up by bindingAdapterPosition at tap time, so a row moved since
        // binding posts the item now at its position.
        holder.itemView.setOnClickListener { EventBus.getDefault().post(OpenReplacementBottomSheetEvent(items[holder.bindingAdapterPosition])) }
    }
}
