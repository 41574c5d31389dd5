/*
 * Shows a fixed list of banners, sizing each card once when its holder is created and loading its
 * image with a placeholder on each bind.
 */
package products

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.norlaria.nanamarket.R
import extensions.getLayoutInflater
import extensions.onClick
import r8.ItemHomeBannerBinding
import sa.pellario.home.domain.entities.BannerEntity

/** A row of banner images; span is how many fit across, and a tap reports the banner and its position. */
class CustomProductAdapter(
    private val items: List<BannerEntity>,
    private val span: Float,
    private val clickListener: (BannerEntity, Int) -> Unit
) : RecyclerView.Adapter<CustomProductAdapter.BannerViewHolder>() {

    class BannerViewHolder(val binding: ItemHomeBannerBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BannerViewHolder(ItemHomeBannerBinding.inflate(parent.getLayoutInflater(), parent, false).apply {
            /**
             * The width is the parent's measured width divided by span: 1080 px at span 2.5 gives
             * 432 px per banner, so two whole banners and half of a third fit across.
             */
            root.layoutParams.width = (parent.measuredWidth / span).toInt()
        })

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val banner = items[position]
        holder.binding.ivBanner.load(banner.image) {
            placeholder(R.drawable.itemdef)
            error(R.drawable.itemdef)
        }
        // The position is read at tap time, so it follows later moves and is NO_POSITION if the
        // item has gone.
        holder.binding.root.onClick { clickListener(banner, holder.bindingAdapterPosition) }
    }
}
