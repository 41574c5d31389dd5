/*
 * Lists the notification types and reports each switch through EventBus as a
 * ChangeNotificationStatus carrying the type (empty when null) and the new status. A null list
 * from setItems shows as empty.
 */
package com.norlaria.nanamarket.user.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import event.ChangeNotificationStatus
import model.NotificationListResponse
import org.greenrobot.eventbus.EventBus
import r8.ItemNotificationRecycleBinding

/** One row per kind of notification; switching it posts the new status ("1" on, "0" off). */
class NotificationSettingsAdapter : RecyclerView.Adapter<NotificationSettingsAdapter.Holder>() {

    private var items: List<NotificationListResponse.Item> = emptyList()

    class Holder(val binding: ItemNotificationRecycleBinding) : RecyclerView.ViewHolder(binding.root)

    fun setItems(items: List<NotificationListResponse.Item>?) {
        this.items = items.orEmpty()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemNotificationRecycleBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.tvTitle.text = item.title
        // The old listener is removed before isChecked is set, so binding a recycled row does not
        // post a change the user never made.
        holder.binding.switchStatus.setOnCheckedChangeListener(null)
        // Any status other than "1", null included, shows as off.
        holder.binding.switchStatus.isChecked = item.status == "1"
        holder.binding.switchStatus.setOnCheckedChangeListener { _, checked ->
            EventBus.getDefault().post(ChangeNotificationStatus(item.type.orEmpty(), if (checked) "1" else "0"))
        }
    }
}
