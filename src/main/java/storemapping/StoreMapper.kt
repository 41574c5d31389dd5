/*
 * Maps the backend Store to the StoreEntity the store screen uses, copying what Store provides.
 * Price-policy, web link, pending-order and every colour field are set to null. Int flags become
 * booleans by comparing with 1, and nullable Boolean flags by == true. A missing id or currency
 * becomes an empty string.
 */
package storemapping

import com.norlaria.nanamarket.store.model.Store
import sa.pellario.store.domain.entity.CategoryStyleEntity
import sa.pellario.store.domain.entity.StoreEntity

/** Turns the backend's store into the store screen's entity; a missing category style gets 4 a row, 8 shown, collapsed. */
class StoreMapper {
    /**
     * Keeps no state, so one mapper can serve every call. A store with no id maps to id "", and an
     * allow flag of 2 maps to false because only 1 counts.
     */
    fun toStoreEntity(store: Store) = StoreEntity(
        id = store.storeId.orEmpty(),
        name = store.name,
        image = store.img,
        logo = store.logo,
        allowBarcodeScanning = store.isAllow_barcode_scanning() == 1,
        allowAddCustomProduct = store.isAllow_adding_custom_product() == 1,
        pricePolicyTitle = null,
        pricePolicyNote = null,
        pricePolicyContent = null,
        webPageLink = null,
        extraInfo = store.extra_info,
        allowReplacements = store.allow_replacements,
        currency = store.currency.orEmpty(),
        customSearchPlaceholder = store.customSearchPlaceholder,
        pendingOrderId = null,
        showBrandsTitles = store.showBrandsTitles == true,
        showBrands = store.showBrands == true,
        categoryStyleEntity = store.categoryStyle.let {
            // Each style field falls back on its own, e.g. a style with 3 per row and no collapsed
            // count gives (3, 8, 0).
            CategoryStyleEntity(it?.categoriesNumberPerRow ?: 4, it?.numberOfCollapsedCategories ?: 8, it?.categorySectionExpanded ?: 0)
        },
        minOrderPrice = store.minimumOrder,
        subTitle = store.subTitle,
        storeBranchId = store.storeBranchId,
        marketSegment = store.marketSegment,
        retailerId = store.retailerId,
        coverageId = store.coverageId,
        generalDarkNavigationBackgroundColor = null,
        generalDarkNavigationIconColor = null,
        generalDarkNavigationTextColor = null,
        outlineButtonBorderColor = null,
        outlineButtonBackgroundColor = null,
        outlineButtonIconColor = null,
        outlineButtonTextColor = null,
        filledButtonLightIconColor = null,
        filledButtonLightTextColor = null,
        filledButtonLightBackgroundColor = null,
        filledButtonLightBorderColor = null,
        filledButtonIconColor = null,
        filledButtonTextColor = null,
        filledButtonBackgroundColor = null,
        flatButtonIconColor = null,
        lightTopTabBarTabBackgroundColor = null,
        topTabBarTabActiveTextColor = null,
        topTabBarTabActiveBottomBorderColor = null,
        filledFilteringTagActiveTextColor = null,
        filledFilteringTagActiveBackgroundColor = null,
        darkTopTabBarTabActiveTextColor = null,
        darkTopTabBarTabBackgroundColor = null,
        darkTopTabBarTabActiveBottomBorderColor = null,
    )
}
