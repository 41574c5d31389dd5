/*
 * StoreComponentEntity items are shown as store cards. ListAdapter diffs each submitted list with
 * StoreDiff and rebinds only the cards that differ, so a new list whose only change is one store's
 * time slot redraws that card alone. Name, subtitle, logo and slot line are read from the item at
 * bind time, and a tap reports the item bound at that moment.
 */
package sa.pellario.home.presentation.storeList

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.norlaria.nanamarket.R
import extensions.getLayoutInflater
import extensions.onClick
import r8.ItemHomeStoreBinding
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.TimeSlotStateEntity

/** Store cards with their first delivery slot once it is loaded; a tap reports the store. */
class StoreListAdapter(
    private val onStoreItemClickListener: (StoreComponentEntity) -> Unit
) : ListAdapter<StoreComponentEntity, StoreListAdapter.StoreViewHolder>(StoreDiff) {

    class StoreViewHolder(val binding: ItemHomeStoreBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StoreViewHolder(ItemHomeStoreBinding.inflate(parent.getLayoutInflater(), parent, false))

    /**
     * The click listener is replaced on every bind and captures the current item, so a recycled
     * card never reports a store it showed earlier.
     */
    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            tvStoreName.text = item.store.name
            tvStoreSubtitle.text = item.store.subTitle
            // itemdef shows while the logo loads and when the load fails.
            ivStoreLogo.load(item.store.logo) {
                placeholder(R.drawable.itemdef)
                error(R.drawable.itemdef)
            }
            // The slot line stays empty while loading and when the slot could not be read.
            tvTimeSlot.text = (item.timeSlotEntity as? TimeSlotStateEntity.StoreTimeSlot)?.data?.deliveryMsg
            root.onClick { onStoreItemClickListener(item) }
        }
    }

    private object StoreDiff : DiffUtil.ItemCallback<StoreComponentEntity>() {
        /**
         * Cards are matched by storeId, so a store whose other fields change keeps its card and is
         * rebound rather than removed and inserted again.
         */
        override fun areItemsTheSame(oldItem: StoreComponentEntity, newItem: StoreComponentEntity) =
            oldItem.store.storeId == newItem.store.storeId

        /**
         * A matched card is rebound only when equals reports a difference.
         */
        override fun areContentsTheSame(oldItem: StoreComponentEntity, newItem: StoreComponentEntity) =
            oldItem == newItem
    }
}
