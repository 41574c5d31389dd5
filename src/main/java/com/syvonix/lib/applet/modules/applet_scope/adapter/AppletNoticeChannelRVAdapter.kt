/*
 * Shows a template's notice channels as rows of a name and a switch. It keeps its own list of the
 * items. A toggle is written into the item's isChecked first and then passed to onCheckedChange.
 * updateItems swaps in a new list and redraws every row.
 */
package com.syvonix.lib.applet.modules.applet_scope.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.rest.model.TemplateChannelAuthInfo

/** A template's channels, each ticked while the user receives the message there. */
internal open class AppletNoticeChannelRVAdapter(
    items: List<TemplateChannelAuthInfo>,
    private val onCheckedChange: (TemplateChannelAuthInfo, Boolean) -> Unit
) : RecyclerView.Adapter<AppletNoticeChannelRVAdapter.ChannelViewHolder>() {

    /**
     * toMutableList makes a new list, so updateItems never changes the caller's list. The items in
     * it are the caller's own objects, so toggles change them.
     */
    private val items = items.toMutableList()

    /**
     * Replaces all rows at once with no diffing. notifyDataSetChanged rebinds every visible row.
     */
    fun updateItems(newItems: List<TemplateChannelAuthInfo>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChannelViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.fin_applet_item_notice_channel, parent, false)
    )

    override fun getItemCount() = items.size

    /**
     * Holders are recycled, so each bind fully resets the row to the item at this position.
     */
    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.channelName
        // The old listener is removed before isChecked is set. Otherwise restoring the state would
        // fire that listener and write into the item the holder showed before.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = item.isChecked
        // The new listener holds this position's item, so a toggle changes that item and no other.
        holder.check.setOnCheckedChangeListener { _, isChecked ->
            item.isChecked = isChecked
            onCheckedChange(item, isChecked)
        }
    }

    /**
     * Finds the two views once per holder rather than on every bind.
     */
    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.finTvChannelName)
        val check: CompoundButton = itemView.findViewById(R.id.finSwChannel)
    }
}
