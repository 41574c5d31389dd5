/*
 * Shows a store's brands from a list given at construction: each row loads the brand image with
 * Coil and shows the title only when expanded is true. A tap passes the brand and the same list
 * instance the adapter holds, not a copy.
 */
package sa.pellario.store.presentation

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.norlaria.nanamarket.R
import extensions.getLayoutInflater
import r8.ItemStoreBrandBinding
import sa.pellario.store.domain.entity.StoreBrandEntity

/** The store's brands, titled when the store shows brand titles (expanded); a tap reports the brand and the list. */
class BrandsAdapter(
    private val expanded: Boolean,
    private val brands: MutableList<StoreBrandEntity>,
    private val onBrandClicked: (StoreBrandEntity, List<StoreBrandEntity>) -> Unit,
) : RecyclerView.Adapter<BrandsAdapter.BrandViewHolder>() {

    class BrandViewHolder(val binding: ItemStoreBrandBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BrandViewHolder(ItemStoreBrandBinding.inflate(parent.getLayoutInflater(), parent, false))

    override fun getItemCount() = brands.size

    override fun onBindViewHolder(holder: BrandViewHolder, position: Int) {
        val brand = brands[position]
        holder.binding.image.load(brand.image) {
            placeholder(R.drawable.itemdef)
            error(R.drawable.itemdef)
        }
        // The title is set on every bind even when hidden, so a holder that becomes visible never
        // shows stale text.
        holder.binding.title.text = brand.title
        // GONE rather than INVISIBLE, so the title takes no space when not expanded.
        holder.binding.title.visibility = if (expanded) View.VISIBLE else View.GONE
        holder.binding.root.setOnClickListener { onBrandClicked(brand, brands) }
    }
}
