/*
 * Feeds the categories pager with one CategoryProductsFragment per category, in list order. Only
 * the page whose category equals initialCategory receives subcategoryId and both traces. Every
 * other page opens on its first sub-category with no traces, so each trace is stopped only by that
 * one page.
 */
package sa.pellario.categories.presentation

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import sa.pellario.categories.categoryproducts.presentation.CategoryProductsFragment
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity
import sa.pellario.traceperformance.PerformanceTrace

/** A page of a category's products for each tab; the first category opened goes to its sub-category and tab. */
class CategoryPagerAdapter(
    fragment: Fragment,
    private val store: StoreEntity,
    private val initialCategory: StoreCategoryEntity,
    private val subcategoryId: String?,
    private val categories: List<StoreCategoryEntity>,
    private val categoriesTrace: PerformanceTrace?,
    private val productsTrace: PerformanceTrace?,
    initialTab: String?,
) : FragmentStateAdapter(fragment) {

    override fun getItemCount() = categories.size

    override fun createFragment(position: Int): Fragment {
        val category = categories[position]
        // Equality here is StoreCategoryEntity's own. If initialCategory is not in the list, no
        // page gets the initial arguments.
        val initial = category == initialCategory
        return CategoryProductsFragment.newInstance(
            store, category, if (initial) subcategoryId else null,
            if (initial) categoriesTrace else null, if (initial) productsTrace else null,
        )
    }
}
