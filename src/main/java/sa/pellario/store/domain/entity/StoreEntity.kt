/*
 * Holds one store's settings as an immutable value: identity, feature flags, price-policy text,
 * currency, minimum order price, a nested category style and many optional color strings. equals,
 * hashCode and toString each cover every constructor property, so two instances with the same data
 * compare equal and hash alike. writeToParcel flattens the properties in declaration order, and
 * the CREATOR companion rebuilds an instance by reading them back in that same order. The nested
 * CategoryStyleEntity is written and read inline through its own writeToParcel and CREATOR at a
 * fixed position in that sequence. Adding, removing or reordering a property means changing all
 * five methods together.
 */
package sa.pellario.store.domain.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Only id, currency, categoryStyleEntity, minOrderPrice and the four Boolean flags are non-null.
 * createFromParcel relies on this: it asserts id and currency with !!, so a parcel holding null in
 * either slot fails while being read. allowReplacements is the only nullable number and needs its
 * own presence flag in the parcel.
 */
class StoreEntity(
    val id: String,
    val name: String?,
    val image: String?,
    val logo: String?,
    val allowBarcodeScanning: Boolean,
    val allowAddCustomProduct: Boolean,
    val pricePolicyTitle: String?,
    val pricePolicyNote: String?,
    val pricePolicyContent: String?,
    val webPageLink: String?,
    val extraInfo: String?,
    val allowReplacements: Int?,
    val currency: String,
    val customSearchPlaceholder: String?,
    val pendingOrderId: String?,
    val showBrandsTitles: Boolean,
    val showBrands: Boolean,
    val categoryStyleEntity: CategoryStyleEntity,
    val minOrderPrice: Double,
    val subTitle: String?,
    val storeBranchId: String?,
    val marketSegment: String?,
    val retailerId: String?,
    val coverageId: String?,
    val generalDarkNavigationBackgroundColor: String?,
    val generalDarkNavigationIconColor: String?,
    val generalDarkNavigationTextColor: String?,
    val outlineButtonBorderColor: String?,
    val outlineButtonBackgroundColor: String?,
    val outlineButtonIconColor: String?,
    val outlineButtonTextColor: String?,
    val filledButtonLightIconColor: String?,
    val filledButtonLightTextColor: String?,
    val filledButtonLightBackgroundColor: String?,
    val filledButtonLightBorderColor: String?,
    val filledButtonIconColor: String?,
    val filledButtonTextColor: String?,
    val filledButtonBackgroundColor: String?,
    val flatButtonIconColor: String?,
    val lightTopTabBarTabBackgroundColor: String?,
    val topTabBarTabActiveTextColor: String?,
    val topTabBarTabActiveBottomBorderColor: String?,
    val filledFilteringTagActiveTextColor: String?,
    val filledFilteringTagActiveBackgroundColor: String?,
    val darkTopTabBarTabActiveTextColor: String?,
    val darkTopTabBarTabBackgroundColor: String?,
    val darkTopTabBarTabActiveBottomBorderColor: String?
) : Parcelable {
    // Returns 0, the Parcelable bitmask that declares no special contents such as file descriptors
    // in the flattened form. Every field written below is a string, int, double or the nested
    // entity, so nothing needs to be declared.
    override fun describeContents() = 0

    // Compares every constructor property in declaration order and returns false at the first
    // difference. It must list the same properties that hashCode hashes, or equal objects could
    // get different hash codes and break HashMap and HashSet lookups.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is final, so this check accepts only StoreEntity instances, and the comparison
        // stays symmetric.
        if (other !is StoreEntity) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (image != other.image) return false
        if (logo != other.logo) return false
        if (allowBarcodeScanning != other.allowBarcodeScanning) return false
        if (allowAddCustomProduct != other.allowAddCustomProduct) return false
        if (pricePolicyTitle != other.pricePolicyTitle) return false
        if (pricePolicyNote != other.pricePolicyNote) return false
        if (pricePolicyContent != other.pricePolicyContent) return false
        if (webPageLink != other.webPageLink) return false
        if (extraInfo != other.extraInfo) return false
        if (allowReplacements != other.allowReplacements) return false
        if (currency != other.currency) return false
        if (customSearchPlaceholder != other.customSearchPlaceholder) return false
        if (pendingOrderId != other.pendingOrderId) return false
        if (showBrandsTitles != other.showBrandsTitles) return false
        if (showBrands != other.showBrands) return false
        // Uses CategoryStyleEntity's own equals, so deep equality here depends on that class
        // defining one.
        if (categoryStyleEntity != other.categoryStyleEntity) return false
        // Uses compareTo rather than != on the Double so the result matches
        // minOrderPrice.hashCode(). Under compareTo, NaN equals NaN, and 0.0 and -0.0 count as
        // different, just as their hash codes differ.
        if (minOrderPrice.compareTo(other.minOrderPrice) != 0) return false
        if (subTitle != other.subTitle) return false
        if (storeBranchId != other.storeBranchId) return false
        if (marketSegment != other.marketSegment) return false
        if (retailerId != other.retailerId) return false
        if (coverageId != other.coverageId) return false
        if (generalDarkNavigationBackgroundColor != other.generalDarkNavigationBackgroundColor) return false
        if (generalDarkNavigationIconColor != other.generalDarkNavigationIconColor) return false
        if (generalDarkNavigationTextColor != other.generalDarkNavigationTextColor) return false
        if (outlineButtonBorderColor != other.outlineButtonBorderColor) return false
        if (outlineButtonBackgroundColor != other.outlineButtonBackgroundColor) return false
        if (outlineButtonIconColor != other.outlineButtonIconColor) return false
        if (outlineButtonTextColor != other.outlineButtonTextColor) return false
        if (filledButtonLightIconColor != other.filledButtonLightIconColor) return false
        if (filledButtonLightTextColor != other.filledButtonLightTextColor) return false
        if (filledButtonLightBackgroundColor != other.filledButtonLightBackgroundColor) return false
        if (filledButtonLightBorderColor != other.filledButtonLightBorderColor) return false
        if (filledButtonIconColor != other.filledButtonIconColor) return false
        if (filledButtonTextColor != other.filledButtonTextColor) return false
        if (filledButtonBackgroundColor != other.filledButtonBackgroundColor) return false
        if (flatButtonIconColor != other.flatButtonIconColor) return false
        if (lightTopTabBarTabBackgroundColor != other.lightTopTabBarTabBackgroundColor) return false
        if (topTabBarTabActiveTextColor != other.topTabBarTabActiveTextColor) return false
        if (topTabBarTabActiveBottomBorderColor != other.topTabBarTabActiveBottomBorderColor) return false
        if (filledFilteringTagActiveTextColor != other.filledFilteringTagActiveTextColor) return false
        if (filledFilteringTagActiveBackgroundColor != other.filledFilteringTagActiveBackgroundColor) return false
        if (darkTopTabBarTabActiveTextColor != other.darkTopTabBarTabActiveTextColor) return false
        if (darkTopTabBarTabBackgroundColor != other.darkTopTabBarTabBackgroundColor) return false
        if (darkTopTabBarTabActiveBottomBorderColor != other.darkTopTabBarTabActiveBottomBorderColor) return false

        return true
    }

    // Folds each property into the result with the usual multiply-by-31 step, in the same order as
    // equals. A null property adds 0 and a Boolean adds 1 or 0. For example, with id hashing to h
    // and a null name, the second step gives 31*h + 0. Int overflow wraps silently, which is
    // harmless for a hash.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (logo?.hashCode() ?: 0)
        // Booleans contribute 1 for true and 0 for false. This keeps the hash consistent with the
        // Boolean comparisons in equals.
        result = 31 * result + (if (allowBarcodeScanning) 1 else 0)
        result = 31 * result + (if (allowAddCustomProduct) 1 else 0)
        result = 31 * result + (pricePolicyTitle?.hashCode() ?: 0)
        result = 31 * result + (pricePolicyNote?.hashCode() ?: 0)
        result = 31 * result + (pricePolicyContent?.hashCode() ?: 0)
        result = 31 * result + (webPageLink?.hashCode() ?: 0)
        result = 31 * result + (extraInfo?.hashCode() ?: 0)
        result = 31 * result + (allowReplacements?.hashCode() ?: 0)
        result = 31 * result + currency.hashCode()
        result = 31 * result + (customSearchPlaceholder?.hashCode() ?: 0)
        result = 31 * result + (pendingOrderId?.hashCode() ?: 0)
        result = 31 * result + (if (showBrandsTitles) 1 else 0)
        result = 31 * result + (if (showBrands) 1 else 0)
        // Delegates to CategoryStyleEntity.hashCode, which has to agree with that class's equals
        // for the rule above to hold here.
        result = 31 * result + categoryStyleEntity.hashCode()
        // Double.hashCode is derived from the value's bit pattern, matching the compareTo-based
        // check in equals.
        result = 31 * result + minOrderPrice.hashCode()
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (storeBranchId?.hashCode() ?: 0)
        result = 31 * result + (marketSegment?.hashCode() ?: 0)
        result = 31 * result + (retailerId?.hashCode() ?: 0)
        result = 31 * result + (coverageId?.hashCode() ?: 0)
        result = 31 * result + (generalDarkNavigationBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (generalDarkNavigationIconColor?.hashCode() ?: 0)
        result = 31 * result + (generalDarkNavigationTextColor?.hashCode() ?: 0)
        result = 31 * result + (outlineButtonBorderColor?.hashCode() ?: 0)
        result = 31 * result + (outlineButtonBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (outlineButtonIconColor?.hashCode() ?: 0)
        result = 31 * result + (outlineButtonTextColor?.hashCode() ?: 0)
        result = 31 * result + (filledButtonLightIconColor?.hashCode() ?: 0)
        result = 31 * result + (filledButtonLightTextColor?.hashCode() ?: 0)
        result = 31 * result + (filledButtonLightBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (filledButtonLightBorderColor?.hashCode() ?: 0)
        result = 31 * result + (filledButtonIconColor?.hashCode() ?: 0)
        result = 31 * result + (filledButtonTextColor?.hashCode() ?: 0)
        result = 31 * result + (filledButtonBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (flatButtonIconColor?.hashCode() ?: 0)
        result = 31 * result + (lightTopTabBarTabBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (topTabBarTabActiveTextColor?.hashCode() ?: 0)
        result = 31 * result + (topTabBarTabActiveBottomBorderColor?.hashCode() ?: 0)
        result = 31 * result + (filledFilteringTagActiveTextColor?.hashCode() ?: 0)
        result = 31 * result + (filledFilteringTagActiveBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (darkTopTabBarTabActiveTextColor?.hashCode() ?: 0)
        result = 31 * result + (darkTopTabBarTabBackgroundColor?.hashCode() ?: 0)
        result = 31 * result + (darkTopTabBarTabActiveBottomBorderColor?.hashCode() ?: 0)
        return result
    }

    // Prints every property, with nulls shown as "null" and the nested style rendered by its own
    // toString. The string is built by hand, so a new property does not appear until it is added
    // here.
    override fun toString(): String {
        return "StoreEntity(id=$id, name=$name, image=$image, logo=$logo, allowBarcodeScanning=$allowBarcodeScanning, allowAddCustomProduct=$allowAddCustomProduct, pricePolicyTitle=$pricePolicyTitle, pricePolicyNote=$pricePolicyNote, pricePolicyContent=$pricePolicyContent, webPageLink=$webPageLink, extraInfo=$extraInfo, allowReplacements=$allowReplacements, currency=$currency, customSearchPlaceholder=$customSearchPlaceholder, pendingOrderId=$pendingOrderId, showBrandsTitles=$showBrandsTitles, showBrands=$showBrands, categoryStyleEntity=$categoryStyleEntity, minOrderPrice=$minOrderPrice, subTitle=$subTitle, storeBranchId=$storeBranchId, marketSegment=$marketSegment, retailerId=$retailerId, coverageId=$coverageId, generalDarkNavigationBackgroundColor=$generalDarkNavigationBackgroundColor, generalDarkNavigationIconColor=$generalDarkNavigationIconColor, generalDarkNavigationTextColor=$generalDarkNavigationTextColor, outlineButtonBorderColor=$outlineButtonBorderColor, outlineButtonBackgroundColor=$outlineButtonBackgroundColor, outlineButtonIconColor=$outlineButtonIconColor, outlineButtonTextColor=$outlineButtonTextColor, filledButtonLightIconColor=$filledButtonLightIconColor, filledButtonLightTextColor=$filledButtonLightTextColor, filledButtonLightBackgroundColor=$filledButtonLightBackgroundColor, filledButtonLightBorderColor=$filledButtonLightBorderColor, filledButtonIconColor=$filledButtonIconColor, filledButtonTextColor=$filledButtonTextColor, filledButtonBackgroundColor=$filledButtonBackgroundColor, flatButtonIconColor=$flatButtonIconColor, lightTopTabBarTabBackgroundColor=$lightTopTabBarTabBackgroundColor, topTabBarTabActiveTextColor=$topTabBarTabActiveTextColor, topTabBarTabActiveBottomBorderColor=$topTabBarTabActiveBottomBorderColor, filledFilteringTagActiveTextColor=$filledFilteringTagActiveTextColor, filledFilteringTagActiveBackgroundColor=$filledFilteringTagActiveBackgroundColor, darkTopTabBarTabActiveTextColor=$darkTopTabBarTabActiveTextColor, darkTopTabBarTabBackgroundColor=$darkTopTabBarTabBackgroundColor, darkTopTabBarTabActiveBottomBorderColor=$darkTopTabBarTabActiveBottomBorderColor)"
    }

    // Writes the properties in a fixed order that createFromParcel must mirror exactly, read for
    // read and type for type. One extra or missing write shifts every later read and yields wrong
    // values or a failed read. writeString accepts null, so nullable strings need no separate
    // presence flag. Booleans go out as the ints 1 or 0 because the reader decodes them with
    // readInt() != 0.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
        out.writeString(image)
        out.writeString(logo)
        out.writeInt((if (allowBarcodeScanning) 1 else 0))
        out.writeInt((if (allowAddCustomProduct) 1 else 0))
        out.writeString(pricePolicyTitle)
        out.writeString(pricePolicyNote)
        out.writeString(pricePolicyContent)
        out.writeString(webPageLink)
        out.writeString(extraInfo)
        // Presence flag, followed by the value only when present
        if (allowReplacements == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // allowReplacements is a val, so the null check above smart-casts it to Int here.
            // Traced: null writes just [0], while 5 writes [1, 5].
            out.writeInt(allowReplacements)
        }
        out.writeString(currency)
        out.writeString(customSearchPlaceholder)
        out.writeString(pendingOrderId)
        out.writeInt((if (showBrandsTitles) 1 else 0))
        out.writeInt((if (showBrands) 1 else 0))
        // The nested entity is written inline with no type header or null marker, unlike
        // writeParcelable. The reader must therefore call CategoryStyleEntity.CREATOR directly at
        // this exact position, and the property can never be null.
        categoryStyleEntity.writeToParcel(out, flags)
        // Written after the nested entity's data, so that entity's own write and read must consume
        // the same number of values. Otherwise this double would be read from the wrong place.
        out.writeDouble(minOrderPrice)
        out.writeString(subTitle)
        out.writeString(storeBranchId)
        out.writeString(marketSegment)
        out.writeString(retailerId)
        out.writeString(coverageId)
        out.writeString(generalDarkNavigationBackgroundColor)
        out.writeString(generalDarkNavigationIconColor)
        out.writeString(generalDarkNavigationTextColor)
        out.writeString(outlineButtonBorderColor)
        out.writeString(outlineButtonBackgroundColor)
        out.writeString(outlineButtonIconColor)
        out.writeString(outlineButtonTextColor)
        out.writeString(filledButtonLightIconColor)
        out.writeString(filledButtonLightTextColor)
        out.writeString(filledButtonLightBackgroundColor)
        out.writeString(filledButtonLightBorderColor)
        out.writeString(filledButtonIconColor)
        out.writeString(filledButtonTextColor)
        out.writeString(filledButtonBackgroundColor)
        out.writeString(flatButtonIconColor)
        out.writeString(lightTopTabBarTabBackgroundColor)
        out.writeString(topTabBarTabActiveTextColor)
        out.writeString(topTabBarTabActiveBottomBorderColor)
        out.writeString(filledFilteringTagActiveTextColor)
        out.writeString(filledFilteringTagActiveBackgroundColor)
        out.writeString(darkTopTabBarTabActiveTextColor)
        out.writeString(darkTopTabBarTabBackgroundColor)
        out.writeString(darkTopTabBarTabActiveBottomBorderColor)
    }

    // A companion object named CREATOR is exposed as the static CREATOR field that the Android
    // Parcel machinery looks up to rebuild Parcelable instances. The same pattern is used to read
    // the nested CategoryStyleEntity.
    companion object CREATOR: Parcelable.Creator<StoreEntity> {
        /**
         * with(parcel) makes readString, readInt and readDouble calls on the parcel. Kotlin
         * evaluates named arguments in the order they are written, so their textual order is the
         * read order and must match writeToParcel. For allowReplacements, the first readInt is the
         * presence flag, and a second int is read only when that flag is nonzero. Traced: the
         * stream [0, ...] gives null, and [1, 5, ...] gives 5. Reading the second int
         * unconditionally would desynchronize every later field.
         */
        override fun createFromParcel(parcel: Parcel) = with(parcel){
            // id and currency are read with !!, so a null in either slot throws
            // NullPointerException instead of building an invalid entity. categoryStyleEntity
            // receives the same parcel, positioned just after showBrands, and leaves it positioned
            // at minOrderPrice.
            StoreEntity(
                id = readString()!!,
                name = readString(),
                image = readString(),
                logo = readString(),
                allowBarcodeScanning = readInt() != 0,
                allowAddCustomProduct = readInt() != 0,
                pricePolicyTitle = readString(),
                pricePolicyNote = readString(),
                pricePolicyContent = readString(),
                webPageLink = readString(),
                extraInfo = readString(),
                allowReplacements = if (readInt() == 0) null else readInt(),
                currency = readString()!!,
                customSearchPlaceholder = readString(),
                pendingOrderId = readString(),
                showBrandsTitles = readInt() != 0,
                showBrands = readInt() != 0,
                categoryStyleEntity = CategoryStyleEntity.CREATOR.createFromParcel(this),
                minOrderPrice = readDouble(),
                subTitle = readString(),
                storeBranchId = readString(),
                marketSegment = readString(),
                retailerId = readString(),
                coverageId = readString(),
                generalDarkNavigationBackgroundColor = readString(),
                generalDarkNavigationIconColor = readString(),
                generalDarkNavigationTextColor = readString(),
                outlineButtonBorderColor = readString(),
                outlineButtonBackgroundColor = readString(),
                outlineButtonIconColor = readString(),
                outlineButtonTextColor = readString(),
                filledButtonLightIconColor = readString(),
                filledButtonLightTextColor = readString(),
                filledButtonLightBackgroundColor = readString(),
                filledButtonLightBorderColor = readString(),
                filledButtonIconColor = readString(),
                filledButtonTextColor = readString(),
                filledButtonBackgroundColor = readString(),
                flatButtonIconColor = readString(),
                lightTopTabBarTabBackgroundColor = readString(),
                topTabBarTabActiveTextColor = readString(),
                topTabBarTabActiveBottomBorderColor = readString(),
                filledFilteringTagActiveTextColor = readString(),
                filledFilteringTagActiveBackgroundColor = readString(),
                darkTopTabBarTabActiveTextColor = readString(),
                darkTopTabBarTabBackgroundColor = readString(),
                darkTopTabBarTabActiveBottomBorderColor = readString()
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, which the Parcel machinery
         * populates when it unflattens an array of StoreEntity. A size of 0 gives an empty array.
         */
        override fun newArray(size: Int) = arrayOfNulls<StoreEntity?>(size)
    }
}
