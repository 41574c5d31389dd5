/*
 * Each subclass fixes two numbers: a view type from 0 to 14, different for every subclass, and one
 * of eight section ids. Every section except banners has two subclasses, a lead row and a content
 * row. The lead row is a header, or MoreOffersItem for offers. Header rows hold the screen's
 * StoreEntity, while product rows hold the backend Store and a mutable product list.
 */
package sa.pellario.store.presentation

import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import sa.pellario.store.domain.entity.CategoryStyleEntity
import sa.pellario.store.domain.entity.StoreBannerEntity
import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.domain.entity.StoreEntity

/**
 * A row of the store page. The view type orders the rows (StoreAdapter keeps them sorted by it); a
 * section's header and its row share a section id, the one its rendered event reports.
 */
sealed class StoreItem(private val viewType: Int, val sectionId: Int) {
    /**
     * viewType is private, so this getter is the only way to read it. The values run in page
     * order, so sorting by them puts brands first and recommended last.
     */
    fun viewType(): Int = viewType
    /**
     * Returns the same value as sectionId. A header and its row give the same answer, e.g.
     * CategoriesHeaderItem and CategoriesItem both return 2.
     */
    fun getSectionType(): Int = sectionId

    class BrandsHeaderItem(val store: StoreEntity) : StoreItem(0, SECTION_BRANDS)
    class BrandsItem(val expanded: Boolean, val brands: List<StoreBrandEntity>) : StoreItem(1, SECTION_BRANDS)
    class BannersItem(val banners: List<StoreBannerEntity>) : StoreItem(2, SECTION_BANNERS)
    class CategoriesHeaderItem(val store: StoreEntity) : StoreItem(3, SECTION_CATEGORIES)
    class CategoriesItem(val categories: List<StoreCategoryEntity>, val style: CategoryStyleEntity, val title: String) : StoreItem(4, SECTION_CATEGORIES)
    class MoreOffersItem(val store: StoreEntity, val category: StoreCategoryEntity) : StoreItem(5, SECTION_OFFERS)
    /**
     * The product list is a MutableList, so its products can be changed in place after the item is
     * built.
     */
    class OffersItem(val store: Store, val products: MutableList<Product>) : StoreItem(6, SECTION_OFFERS)
    class SuggestedHeaderItem(val store: StoreEntity) : StoreItem(7, SECTION_PRODUCTS)
    class PickedForYouItem(val store: Store, val products: MutableList<Product>) : StoreItem(8, SECTION_PRODUCTS)
    class PreviousOrdersHeaderItem(val store: StoreEntity) : StoreItem(9, SECTION_BUY_AGAIN)
    class BuyAgainItem(val store: Store, val products: MutableList<Product>) : StoreItem(10, SECTION_BUY_AGAIN)
    class FavouritesHeaderItem(val store: StoreEntity) : StoreItem(11, SECTION_FAVOURITES)
    class FavouritesItem(val store: Store, val products: MutableList<Product>) : StoreItem(12, SECTION_FAVOURITES)
    class RecommendedHeaderItem(val store: StoreEntity) : StoreItem(13, SECTION_RECOMMENDED)
    class RecommendedItem(val store: Store, val products: MutableList<Product>) : StoreItem(14, SECTION_RECOMMENDED)

    /**
     * Section ids 0..7 rise in step with the view types: brands 0 has types 0–1, banners 1 has
     * type 2, and recommended 7 has types 13–14. After sorting, each section's rows are therefore
     * next to each other.
     */
    companion object {
        const val SECTION_BRANDS = 0
        const val SECTION_BANNERS = 1
        const val SECTION_CATEGORIES = 2
        const val SECTION_OFFERS = 3
        const val SECTION_PRODUCTS = 4
        const val SECTION_BUY_AGAIN = 5
        const val SECTION_FAVOURITES = 6
        const val SECTION_RECOMMENDED = 7
    }
}
