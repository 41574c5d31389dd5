/*
 * Builds the home list row for a dark store: its circular logo, name and subtitle, a tap on the
 * whole row, and a horizontal row of its categories. The constructor sets up the category list's
 * layout and spacing once per holder. bind then fills in the store and gives the list a new
 * adapter each time a row is bound.
 */
package sa.pellario.home.presentation.adapters

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.norlaria.nanamarket.R
import r8.ItemHomeDarkStoreBinding
import extensions.dpToPx
import extensions.onClick
import coil.transform.CircleCropTransformation
import screen.getScreenWidth
import sa.pellario.home.domain.entities.DarkStoreComponent
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.presentation.CategoriesAdapter

internal class DarkStoreViewHolder(private val binding: ItemHomeDarkStoreBinding) :
    RecyclerView.ViewHolder(binding.root) {
    init {
        val context = binding.root.context

        // Item width so that three and a half categories fit across the screen
        val i = ((getScreenWidth(context) - dpToPx(40)) / 3.5).toInt()
        val recyclerView = binding.rvStoreCategories
        recyclerView.setNestedScrollingEnabled(false)


        val manager = object : LinearLayoutManager(binding.root.context) {
            // RecyclerView checks each child's layout params here, so setting the width forces
            // every category cell to i pixels whatever its layout says. For example, a 1080 px
            // screen with 40 dp at 120 px gives (1080 - 120) / 3.5 = 274 px.
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                lp.width = i
                return true
            }
        }
        manager.orientation = RecyclerView.HORIZONTAL
        recyclerView.layoutManager = manager
        val smallPadding = dpToPx(4)
        recyclerView.clipChildren = false
        // Four dp on every side of each cell, so neighbouring categories sit eight dp apart.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) = outRect.set(
                    smallPadding,
                    smallPadding,
                    smallPadding,
                    smallPadding
                )
            }
        )


    }

    fun bind(
        item: DarkStoreComponent,
        onDarkStoreClickListener: (item: DarkStoreComponent) -> Unit,
        onCategoryItemClicked: (position: Int, List<StoreCategoryEntity>) -> Unit
    ) {
        val darkStore = item.darkStore.store
        with(binding) {
            // Set again on every bind, so a tap reports the item bound last.
            root.onClick {
                onDarkStoreClickListener(item)
            }

            if (!darkStore.logo.isNullOrBlank()) {
                darkStore.logo?.let {
                    ivStoreLogo.load(it) {
                        placeholder(R.drawable.itemdef)
                        error(R.drawable.itemdef)
                        transformations(CircleCropTransformation())
                        allowHardware(false)
                    }
                }
            }
            tvStoreName.text = darkStore.name
            tvStoreSubtitle.text = darkStore.subTitle

            // With null categories the list gets no adapter and shows no categories.
            val adapter = item.categories?.let {
                CategoriesAdapter(
                    it, onCategoryItemClicked = onCategoryItemClicked
                )
            }
            rvStoreCategories.adapter = adapter
        }
    }
}
