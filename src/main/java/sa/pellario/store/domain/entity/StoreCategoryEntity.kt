/*
 * Carries a store category, with optional display fields and products, across Android Parcel
 * boundaries. writeToParcel writes fields in a fixed order and ParcelCreator reads them back in
 * that same order, so both must change together. The nullable Boolean and list are each preceded
 * by an int flag, 0 for null and 1 for present.
 */
package sa.pellario.store.domain.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.norlaria.nanamarket.product.model.Product

@Keep
data class StoreCategoryEntity(
    val id: String,
    val icon: String? = null,
    val image: String? = null,
    val title: String? = null,
    val isOffer: Boolean? = null,
    val description: String? = null,
    val mixPanelCategoryName: String? = null,
    val parentId: String? = null,
    val products: List<Product>? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(icon)
        out.writeString(image)
        out.writeString(title)
        // A true isOffer writes 1 then 1, false writes 1 then 0, and null writes only 0.
        if (isOffer == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isOffer) 1 else 0)
        }
        out.writeString(description)
        out.writeString(mixPanelCategoryName)
        out.writeString(parentId)
        if (products == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The size comes before the items so the reader knows how many readParcelable calls to
            // make; two products write 1, 2, then each product.
            out.writeInt(products.size)
            products.forEach {
                out.writeParcelable(it, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoreCategoryEntity> = ParcelCreator()
    }

    /**
     * The id is read with !!, so a null first string makes createFromParcel throw
     * NullPointerException.
     */
    class ParcelCreator : Parcelable.Creator<StoreCategoryEntity> {
        // Items are read as written; a null item is kept as it was parcelled.
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel) = StoreCategoryEntity(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else ArrayList<Product?>().also { list ->
                repeat(parcel.readInt()) {
                    val product = parcel.readParcelable<Product>(StoreCategoryEntity::class.java.classLoader)
                    list.add(product)
                }
            } as List<Product>
        )

        /**
         * Returns an all-null array of the requested size.
         */
        override fun newArray(size: Int): Array<StoreCategoryEntity?> {
            return arrayOfNulls(size)
        }

    }
}
