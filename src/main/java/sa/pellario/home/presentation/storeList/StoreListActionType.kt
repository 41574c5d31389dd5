/*
 * Three kinds of store-list action travel between Android components as Parcelables. Each writes
 * its string fields in declaration order and reads them back in the same order through a CREATOR
 * made by the private creator helper. Brand's reader asserts its id with !!, so a Brand parcel
 * must carry a non-null string.
 */
package sa.pellario.home.presentation.storeList

import android.os.Parcel
import android.os.Parcelable

/** What a deep link's store list was opened for; the picked store opens on that brand, category or product. */
sealed class StoreListActionType : Parcelable {
    /**
     * None of these parcels carries a file descriptor, so 0.
     */
    override fun describeContents() = 0

    data class Brand(val id: String) : StoreListActionType() {
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(id)

        companion object {
            // @JvmField exposes CREATOR as a static field, which is where Android's Parcelable
            // machinery looks for it.
            @JvmField
            val CREATOR = creator { Brand(it.readString()!!) }
        }
    }

    data class Category(val id: String?, val subCategoryId: String?, val deepLink: String?) : StoreListActionType() {
        /**
         * The writes must stay in the same order as the reads in CREATOR below, or the fields come
         * back swapped.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(subCategoryId)
            dest.writeString(deepLink)
        }

        companion object {
            @JvmField
            val CREATOR = creator { Category(it.readString(), it.readString(), it.readString()) }
        }
    }

    data class Product(val id: String?, val name: String?, val image: String?, val deepLink: String?) : StoreListActionType() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
            dest.writeString(image)
            dest.writeString(deepLink)
        }

        companion object {
            @JvmField
            val CREATOR = creator { Product(it.readString(), it.readString(), it.readString(), it.readString()) }
        }
    }
}

/**
 * reified T lets arrayOfNulls build a typed array. read is crossinline because it is called inside
 * the object's method rather than directly in the inline body.
 */
private inline fun <reified T : StoreListActionType> creator(crossinline read: (Parcel) -> T) =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(parcel: Parcel) = read(parcel)
        override fun newArray(size: Int) = arrayOfNulls<T>(size)
    }
