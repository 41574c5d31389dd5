/*
 * Builds LiveData observers tied to one announcements activity. The list observer shows the items
 * through a private adapter, and the error observer reports failures with a toast.
 */
package observers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket_v2.enities.AddressItem
import com.norlaria.nanamarket_v2.presentation.announcements.AnnouncementsActivity
import r8.AnnouncementItemLayoutBinding

/** What the announcements screen does with the view model's announcements and errors. */
object AnnouncementObservers {

    /**
     * An empty list shows the empty text and still sets an adapter with no rows, so the earlier
     * rows disappear.
     */
    fun addressListObserver(activity: AnnouncementsActivity) = Observer<List<AddressItem>> { items ->
        activity.binding.tvEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is set on each emission, so every row is rebuilt instead of updated.
        activity.binding.rvAnnouncements.adapter = AnnouncementsAdapter(items)
    }

    /**
     * The throwable itself is ignored, so every error shows the same message.
     */
    fun errorObserver(activity: AnnouncementsActivity) = Observer<Throwable> {
        Toast.makeText(activity, activity.getString(R.string.error_happen_try_again), Toast.LENGTH_SHORT).show()
    }

    private class AnnouncementsAdapter(private val items: List<AddressItem>) :
        RecyclerView.Adapter<AnnouncementsAdapter.Holder>() {

        class Holder(val binding: AnnouncementItemLayoutBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * The row is inflated without attaching it to the parent, because the RecyclerView adds
         * the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(AnnouncementItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        /**
         * The title, body and date are copied from the item as they are, with no formatting.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.binding.tvTitle.text = items[position].title
            holder.binding.tvBody.text = items[position].body
            holder.binding.tvDate.text = items[position].date
        }
    }
}
