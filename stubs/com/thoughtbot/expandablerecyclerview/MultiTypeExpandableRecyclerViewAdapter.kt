// Stand-in for thoughtbot's MultiTypeExpandableRecyclerViewAdapter (com.thoughtbot:expandablerecyclerview).
package com.thoughtbot.expandablerecyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * Each group is a header row followed, while it is expanded, by one row per item. Rows are counted
 * over the groups in order; header rows have view type GROUP_VIEW_TYPE, items the type
 * getChildViewType gives.
 */
abstract class MultiTypeExpandableRecyclerViewAdapter<GVH : RecyclerView.ViewHolder, CVH : RecyclerView.ViewHolder>(
    val groups: List<ExpandableGroup<*>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val expanded = BooleanArray(groups.size)
    private var listener: GroupExpandCollapseListener? = null

    abstract fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): GVH
    abstract fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): CVH
    abstract fun onBindGroupViewHolder(holder: GVH, flatPosition: Int, group: ExpandableGroup<*>)
    abstract fun onBindChildViewHolder(holder: CVH, flatPosition: Int, group: ExpandableGroup<*>, childIndex: Int)
    open fun getChildViewType(position: Int, group: ExpandableGroup<*>, childIndex: Int): Int = CHILD_VIEW_TYPE

    fun setOnGroupExpandCollapseListener(listener: GroupExpandCollapseListener) {
        this.listener = listener
    }

    fun isGroupExpanded(group: ExpandableGroup<*>) = expanded[groups.indexOf(group)]

    /** Expands a collapsed group or collapses an expanded one; returns whether it is expanded now. */
    fun toggleGroup(group: ExpandableGroup<*>): Boolean {
        val index = groups.indexOf(group)
        expanded[index] = !expanded[index]
        notifyDataSetChanged()
        if (expanded[index]) listener?.onGroupExpanded(group) else listener?.onGroupCollapsed(group)
        return expanded[index]
    }

    /** The group of a row and the item's index in it (-1 for the header row). */
    private fun locate(position: Int): Pair<Int, Int> {
        var row = position
        groups.forEachIndexed { index, group ->
            if (row == 0) return index to -1
            val size = if (expanded[index]) group.items.size else 0
            if (row <= size) return index to row - 1
            row -= size + 1
        }
        throw IndexOutOfBoundsException("No row $position")
    }

    override fun getItemCount() = groups.indices.sumOf { 1 + if (expanded[it]) groups[it].items.size else 0 }

    override fun getItemViewType(position: Int): Int {
        val (group, child) = locate(position)
        return if (child < 0) GROUP_VIEW_TYPE else getChildViewType(position, groups[group], child)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == GROUP_VIEW_TYPE) onCreateGroupViewHolder(parent, viewType) else onCreateChildViewHolder(parent, viewType)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (group, child) = locate(position)
        if (child < 0) {
            onBindGroupViewHolder(holder as GVH, position, groups[group])
            holder.itemView.setOnClickListener { toggleGroup(groups[group]) }
        } else {
            onBindChildViewHolder(holder as CVH, position, groups[group], child)
        }
    }

    companion object {
        const val GROUP_VIEW_TYPE = 0
        const val CHILD_VIEW_TYPE = 1
    }
}
