/*
 * Shows a store's categories from a fixed list: each row gets its title and an image loaded by
 * Coil. A tap reports the holder's position, read at the time of the tap, together with the whole
 * list, so the receiver can look the category up.
 */
package sa.pellario.store.presentation

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.norlaria.nanamarket.R
import extensions.getLayoutInflater
import extensions.onClick
import r8.ItemStoreCategoryBinding
import sa.pellario.store.domain.entity.StoreCategoryEntity

/** A store's categories; a tap reports its position and the whole list. */
class CategoriesAdapter(
    private val categories: List<StoreCategoryEntity>,
    private val onCategoryItemClicked: (Int, List<StoreCategoryEntity>) -> Unit
) : RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(val binding: ItemStoreCategoryBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CategoryViewHolder(ItemStoreCategoryBinding.inflate(parent.getLayoutInflater(), parent, false))

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.binding.tvTitle.text = category.title
        // image is used first, and icon only when image is null. An empty string is not null, so
        // it does not fall back to the icon.
        holder.binding.ivCategory.load(category.image ?: category.icon) {
            placeholder(R.drawable.itemdef)
            error(R.drawable.itemdef)
        }
        // The position is read at tap time, so it can be NO_POSITION (-1) if the row has been
        // removed. The receiver must check it.
        holder.binding.root.onClick { onCategoryItemClicked(holder.bindingAdapterPosition, categories) }
    }
}
