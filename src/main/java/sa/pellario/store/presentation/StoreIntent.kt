/*
 * Each case is the input for one load or one user action on the store page. Being a data class,
 * two intents with equal fields compare equal. Most product requests carry the same nullable
 * country, storeType and storeName next to their required id.
 */
package sa.pellario.store.presentation

import nana.client.address.boundaries.entities.AddressEntity
import sa.pellario.store.domain.entity.StoreEntity

/** What the store page asks of StoreViewModel; groupId and storeGroupId are the store's id. */
sealed class StoreIntent {
    data class StoreBanners(val storeId: String) : StoreIntent()
    /**
     * primaryOnly and withFavouriteAndBuyAgain are two separate flags, so a categories request can
     * combine them in any of four ways.
     */
    data class StoreCategories(
        val storeGroupId: String,
        val primaryOnly: Boolean,
        val withFavouriteAndBuyAgain: Boolean,
        val country: String?,
        val storeType: String?,
        val storeName: String?,
    ) : StoreIntent()
    data class OfferProducts(val groupId: String, val country: String?, val storeType: String?, val storeName: String?) : StoreIntent()
    data class StoreProducts(val groupId: String, val country: String?, val storeType: String?, val storeName: String?) : StoreIntent()
    data class BuyAgainProducts(val groupId: String, val country: String?, val storeType: String?, val storeName: String?) : StoreIntent()
    data class FavouriteProducts(val groupId: String, val country: String?, val storeType: String?, val storeName: String?) : StoreIntent()
    /**
     * This is the only product request without a group id; the country is its only input.
     */
    data class RecommendedProducts(val country: String?) : StoreIntent()
    data class CheckCart(val storeId: String) : StoreIntent()
    data class StoreBrands(val groupId: String) : StoreIntent()
    /**
     * The address travels in the field named type, and the chosen address id beside it may be
     * null.
     */
    data class SetActiveStore(val request: StoreEntity, val type: AddressEntity, val selectedAddressId: String?) : StoreIntent()
    data class FirstTimeSlot(val businessType: String, val country: String?, val storeName: String?) : StoreIntent()
    /**
     * Carries the toggle's new checked state together with the category and subcategory on screen,
     * each of which may be null.
     */
    data class FabClicked(val isChecked: Boolean, val category: String?, val subCategory: String?) : StoreIntent()
    data class FabDisplayed(val category: String?, val subCategory: String?) : StoreIntent()
}
