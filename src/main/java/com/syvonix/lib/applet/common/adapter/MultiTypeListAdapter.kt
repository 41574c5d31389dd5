package com.syvonix.lib.applet.common.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list whose rows are bound by the [ItemBinder] registered for each item's class. */
@Suppress("UNCHECKED_CAST")
class MultiTypeListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val classes = mutableListOf<Class<*>>()
    private val binders = mutableListOf<ItemBinder<Any?, RecyclerView.ViewHolder>>()

    /** The list itself is kept, so changes to it show after notifyDataSetChanged. */
    private var items: List<*> = emptyList<Any>()

    fun <T> register(clazz: Class<T>, binder: ItemBinder<T, *>) {
        classes += clazz
        binders += binder as ItemBinder<Any?, RecyclerView.ViewHolder>
    }

    fun setItems(items: List<*>) {
        this.items = items
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = classes.indexOfFirst { it.isInstance(items[position]) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        binders[viewType].onCreateViewHolder(LayoutInflater.from(parent.context), parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        binders[holder.itemViewType].onBindViewHolder(holder, items[position])
}
