/*
 * Pairs a dark store with an optional list of store categories as a home-screen component and
 * moves it through an Android Parcel. The store is written first through its own writeToParcel,
 * then the null flag and the categories. DarkStoreCreator reads in exactly that order, so both
 * sides must change together.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

import component.HomeComponent

import sa.pellario.store.domain.entity.StoreCategoryEntity

data class DarkStoreComponent(
    val darkStore: StoreComponentEntity,
    val categories: List<StoreCategoryEntity>? = null
) : HomeComponent, Parcelable {

    // Two dark store components are the same item when they refer to the same store id
    override fun isSameComponent(component: HomeComponent): Boolean {
        // Identity follows only the store id, so the same store with changed categories still
        // counts as the same item, while the data-class equals also compares the categories.
        return (component as? DarkStoreComponent)?.darkStore?.store?.storeId == darkStore.store.storeId
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        darkStore.writeToParcel(out, flags)
        // 0 marks a null list, 1 is followed by the size and the items
        if (categories == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(categories.size)
            categories.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DarkStoreComponent> = DarkStoreCreator()
    }

    class DarkStoreCreator : Parcelable.Creator<DarkStoreComponent> {
        override fun createFromParcel(parcel: Parcel): DarkStoreComponent {
            // The store is read with no null flag, matching writeToParcel, which always writes
            // one.
            val darkStore = StoreComponentEntity.CREATOR.createFromParcel(parcel)
            val categories = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val items = ArrayList<StoreCategoryEntity>(size)
                repeat(size) {
                    items.add(StoreCategoryEntity.CREATOR.createFromParcel(parcel))
                }
                items
            }
            return DarkStoreComponent(darkStore, categories)
        }

        override fun newArray(size: Int): Array<DarkStoreComponent?> {
            return arrayOfNulls(size)
        }
    }
}
