/*
 * Shows a fixed list of banners, given at construction, each loaded into its row by Coil. The same
 * drawable is both the placeholder and the error image. A tap reports the banner and the holder's
 * position at the time of the tap.
 */
package sa.pellario.store.presentation

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.norlaria.nanamarket.R
import extensions.getLayoutInflater
import r8.ItemStoreBannerBinding
import sa.pellario.store.domain.entity.StoreBannerEntity

/** The store's banners, one a page; a tap reports the banner and its position. */
class BannersAdapter(
    private val banners: List<StoreBannerEntity>,
    private val onBannerClicked: (StoreBannerEntity, Int) -> Unit,
) : RecyclerView.Adapter<BannersAdapter.BannerViewHolder>() {

    class BannerViewHolder(val binding: ItemStoreBannerBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BannerViewHolder(ItemStoreBannerBinding.inflate(parent.getLayoutInflater(), parent, false))

    override fun getItemCount() = banners.size

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val banner = banners[position]
        // The placeholder shows while loading, and the same drawable stays if the load fails.
        holder.binding.image.load(banner.image) {
            placeholder(R.drawable.itemdef)
            error(R.drawable.itemdef)
        }
        // The position is read when the tap happens, not when the row is bound. It is
        // RecyclerView.NO_POSITION (-1) if the row has left the adapter.
        holder.binding.root.setOnClickListener { onBannerClicked(banner, holder.bindingAdapterPosition) }
    }
}
