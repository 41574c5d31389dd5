/*
 * The home's list of HomeComponent items is shown as five row kinds. getItemViewType picks the
 * kind from the item's class, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * casts the holder back to that class to fill it. Sector rows nest a horizontal list whose adapter
 * is rebuilt on each bind. The stores row nests a StoreListAdapter that it keeps across binds and
 * feeds through submitList. Every click leaves through the constructor's callbacks, and banners
 * also get the lifecycle scope. ComponentDiff matches rows by isSameComponent and rebinds them
 * once they stop being equal.
 */
package sa.pellario.home.presentation.adapters

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.norlaria.nanamarket.R
import component.HomeComponent
import extensions.getLayoutInflater
import extensions.onClick
import r8.ItemActiveOrderBinding
import r8.ItemBusinessSectorBinding
import r8.ItemHomeDarkStoreBinding
import r8.ItemHomeSectorsListBinding
import r8.ItemHomeStoresListBinding
import sa.pellario.home.domain.entities.ActiveOrderEntity
import sa.pellario.home.domain.entities.BannerEntity
import sa.pellario.home.domain.entities.BannersComponent
import sa.pellario.home.domain.entities.BusinessSectorEntity
import sa.pellario.home.domain.entities.BusinessSectorsListComponent
import sa.pellario.home.domain.entities.DarkStoreComponent
import sa.pellario.home.domain.entities.HighlightedBusinessSectorsListComponent
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.StoresListComponent
import sa.pellario.home.presentation.storeList.StoreListAdapter
import sa.pellario.store.domain.entity.StoreCategoryEntity

/** The home list: active order card, banners, dark store, business sectors and the stores near the address. */
class HomeAdapter(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val onActiveOrderClick: (ActiveOrderEntity) -> Unit,
    private val onBannerClick: (BannerEntity, Int) -> Unit,
    private val onBannerViewed: (BannerEntity, Int, Boolean) -> Unit,
    private val onDarkStoreClick: (DarkStoreComponent) -> Unit,
    private val onCategoryClick: (Int, List<StoreCategoryEntity>) -> Unit,
    private val onBusinessSectorClick: (BusinessSectorEntity) -> Unit,
    private val onStoreClick: (StoreComponentEntity) -> Unit
) : ListAdapter<HomeComponent, RecyclerView.ViewHolder>(ComponentDiff) {

    /**
     * Any component outside these kinds throws, so a submitted list may hold only them. The two
     * sector list classes share the single SECTORS kind and differ only at bind.
     */
    override fun getItemViewType(position: Int) = when (getItem(position)) {
        is ActiveOrderEntity -> ACTIVE_ORDER
        is BannersComponent -> BANNERS
        is DarkStoreComponent -> DARK_STORE
        is HighlightedBusinessSectorsListComponent, is BusinessSectorsListComponent -> SECTORS
        is StoresListComponent -> STORES
        else -> throw IllegalArgumentException("No view for ${getItem(position)}")
    }

    /**
     * viewType always comes from getItemViewType, so the else branch can only be STORES. The
     * banners holder is built by its own create rather than from a binding here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.getLayoutInflater()
        return when (viewType) {
            ACTIVE_ORDER -> ActiveOrderViewHolder(ItemActiveOrderBinding.inflate(inflater, parent, false))
            BANNERS -> HomeBannersViewHolder.create(parent)
            DARK_STORE -> DarkStoreViewHolder(ItemHomeDarkStoreBinding.inflate(inflater, parent, false))
            SECTORS -> SectorsViewHolder(ItemHomeSectorsListBinding.inflate(inflater, parent, false))
            else -> StoresViewHolder(ItemHomeStoresListBinding.inflate(inflater, parent, false))
        }
    }

    /**
     * Each cast holds because the view type and the item both come from the same item's class. An
     * item of any other class has already thrown in getItemViewType, so this when needs no else.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is ActiveOrderEntity -> (holder as ActiveOrderViewHolder).bind(item)
            is BannersComponent -> (holder as HomeBannersViewHolder).bind(item, lifecycleScope, onBannerClick, onBannerViewed)
            is DarkStoreComponent -> (holder as DarkStoreViewHolder).bind(item, onDarkStoreClick, onCategoryClick)
            is HighlightedBusinessSectorsListComponent -> (holder as SectorsViewHolder).bind(item.businessSectors, true)
            is BusinessSectorsListComponent -> (holder as SectorsViewHolder).bind(item.businessSectors, false)
            is StoresListComponent -> (holder as StoresViewHolder).bind(item)
        }
    }

    /**
     * bind sets a new click listener that captures this order, so a recycled holder reports the
     * order now bound, not an earlier one.
     */
    private inner class ActiveOrderViewHolder(private val binding: ItemActiveOrderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(order: ActiveOrderEntity) {
            binding.tvStoreName.text = order.storeName
            binding.tvDeliveryTitle.text = order.deliveryTitle
            binding.tvLevelDescription.text = order.levelDescription
            binding.root.onClick { onActiveOrderClick(order) }
        }
    }

    private inner class SectorsViewHolder(private val binding: ItemHomeSectorsListBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * The layout manager is set once per holder, because the holder's recycler view keeps it
         * across binds.
         */
        init {
            binding.recyclerView.layoutManager =
                LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
        }

        /**
         * A fresh SectorsAdapter on each bind replaces the whole inner list. highlighted is true
         * for HighlightedBusinessSectorsListComponent and false for BusinessSectorsListComponent.
         */
        fun bind(sectors: List<BusinessSectorEntity>, highlighted: Boolean) {
            binding.recyclerView.adapter = SectorsAdapter(sectors, highlighted)
        }
    }

    /**
     * It is inner so its rows can call the outer adapter's onBusinessSectorClick. The sector list
     * stays fixed for the adapter's life.
     */
    private inner class SectorsAdapter(
        private val sectors: List<BusinessSectorEntity>,
        private val highlighted: Boolean
    ) : RecyclerView.Adapter<SectorViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SectorViewHolder(ItemBusinessSectorBinding.inflate(parent.getLayoutInflater(), parent, false))

        override fun getItemCount() = sectors.size

        override fun onBindViewHolder(holder: SectorViewHolder, position: Int) {
            val sector = sectors[position]
            holder.binding.tvTitle.text = sector.title
            // Highlighted sectors show their large picture where they have one.
            holder.binding.ivSector.load(if (highlighted) sector.largeImage ?: sector.image else sector.image) {
                // The same itemdef drawable shows while the picture loads and again if the load
                // fails.
                placeholder(R.drawable.itemdef)
                error(R.drawable.itemdef)
            }
            holder.binding.root.onClick { onBusinessSectorClick(sector) }
        }
    }

    /**
     * The holder is not inner because it needs nothing from the outer adapter. Its binding is
     * public so SectorsAdapter can fill it.
     */
    private class SectorViewHolder(val binding: ItemBusinessSectorBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class StoresViewHolder(private val binding: ItemHomeStoresListBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * One StoreListAdapter is made per holder and kept, so each bind diffs the new stores
         * against those already shown instead of resetting the list.
         */
        private val stores = StoreListAdapter(onStoreClick)

        init {
            binding.tvTitle.setText(R.string.stores_near_you)
            binding.recyclerView.layoutManager = LinearLayoutManager(binding.root.context)
            binding.recyclerView.isNestedScrollingEnabled = false
            // With nested scrolling off, the outer home list carries the stores as it scrolls.
            // With no item animator, changed store rows update in place without the default change
            // animation.
            binding.recyclerView.itemAnimator = null
            binding.recyclerView.adapter = stores
        }

        /**
         * submitList diffs against the stores shown before using StoreListAdapter's own StoreDiff.
         */
        fun bind(item: StoresListComponent) = stores.submitList(item.stores)
    }

    private object ComponentDiff : DiffUtil.ItemCallback<HomeComponent>() {
        override fun areItemsTheSame(oldItem: HomeComponent, newItem: HomeComponent) =
            oldItem.isSameComponent(newItem)

        /**
         * The lint suppression covers the plain == on the HomeComponent type. A matched row is
         * rebound at its position only when equals reports a difference.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: HomeComponent, newItem: HomeComponent) = oldItem == newItem
    }

    /**
     * The view types are plain ints from 0 to 4, and only their being distinct matters.
     */
    private companion object {
        const val ACTIVE_ORDER = 0
        const val BANNERS = 1
        const val DARK_STORE = 2
        const val SECTORS = 3
        const val STORES = 4
    }
}
