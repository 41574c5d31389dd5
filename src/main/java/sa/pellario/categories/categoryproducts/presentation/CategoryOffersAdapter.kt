/*
 * Shows a two-row list for category offers: row 0 is a section header whose more button calls the
 * given callback, and row 1 holds a horizontal list of products.items for the given store. Binding
 * row 1 builds a new inner adapter and keeps it in offersAdapter. Because of this,
 * notifyItemChangedAt only reaches products after that row has been bound.
 */
package sa.pellario.categories.categoryproducts.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import r8.ItemSectionHeaderBinding2 as ItemSectionHeaderBinding
import r8.ItemStoreProductsBinding2 as ItemStoreProductsBinding
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.store.model.Store
import productlist.ProductListAdapter as OffersAdapter
import presentation.OffersItemType
import presentation.SpacingItemDecoration
import productlist.ProductList
import utils.AppStateUtils
import utils.isRtl

class CategoryOffersAdapter(val products: ProductList, private val store: Store, private val onMoreOffersClickListener: () -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until the body row is bound, and replaced by a new instance on each bind;
     * notifyItemChangedAt does nothing while it is null.
     */
    private var offersAdapter: OffersAdapter? = null

    /**
     * The ordinal of OffersItemType serves as the view type, and onCreateViewHolder maps it back;
     * every position except 0 is the body.
     */
    override fun getItemViewType(position: Int) = if (position == 0) OffersItemType.Header.ordinal else OffersItemType.Body.ordinal

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) {
            (holder as HeaderViewHolder).apply {
                binding.root.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.gray_F7F))
                binding.btnMore.setOnClickListener(::onMoreOffersClick)
            }
        } else {
            (holder as BodyViewHolder).apply {
                binding.productsRecycler.run {
                    // Rebinding this row throws away the previous inner adapter and its list
                    // state, since a new one is created and given products.items each time.
                    offersAdapter = OffersAdapter(
                        context,
                        AppStateUtils.getScreenNameType(0, "offers", null, "category", null),
                        null,
                        false,
                        store,
                    )
                    offersAdapter?.submitList(products.items)
                    adapter = offersAdapter
                    setBackgroundColor(ContextCompat.getColor(binding.productsRecycler.context, R.color.gray_F7F))
                    layoutManager = object : LinearLayoutManager(
                        binding.productsRecycler.context, LinearLayoutManager.HORIZONTAL, false,
                    ) {
                        // Each item takes the list width divided by 2.7
                        override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                            // For a list 1080 px wide, each item gets 1080 / 2.7 = 400 px, and
                            // toInt drops any fraction. Returning true accepts the params after
                            // their width has been overwritten.
                            lp.width = (width / 2.7).toInt()
                            return true
                        }
                    }
                    addItemDecoration(SpacingItemDecoration(isRtl = context.isRtl()))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        OffersItemType.Header.ordinal -> HeaderViewHolder(ItemSectionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        OffersItemType.Body.ordinal -> BodyViewHolder(ItemStoreProductsBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        else -> throw IllegalArgumentException("$viewType view type is not supported!")
    }

    private fun onMoreOffersClick(view: View) {
        onMoreOffersClickListener.invoke()
    }

    /**
     * Fixed at two rows, one header and one body, whatever the size of products.
     */
    override fun getItemCount() = 2

    inner class HeaderViewHolder(val binding: ItemSectionHeaderBinding) : RecyclerView.ViewHolder(binding.root)
    inner class BodyViewHolder(val binding: ItemStoreProductsBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The position indexes the inner product list, not this adapter's two rows.
     */
    fun notifyItemChangedAt(position: Int) {
        offersAdapter?.notifyItemChanged(position)
    }
}
