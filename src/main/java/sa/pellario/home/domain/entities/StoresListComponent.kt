/*
 * Wraps an optional list of stores as a home-screen component and parcels it as a null flag, then
 * a count and each store inline. StoresListCreator reads that same sequence and rebuilds each
 * store through the store entity's CREATOR.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

import component.HomeComponent

data class StoresListComponent(
    val stores: List<StoreComponentEntity>?
) : HomeComponent, Parcelable {

    // Two components are the same item when they hold equal store lists
    override fun isSameComponent(component: HomeComponent): Boolean {
        // List equality compares stores element by element in order, so the same stores in another
        // order count as a different item.
        return (component as? StoresListComponent)?.stores == stores
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // 0 marks a null list, 1 is followed by the size and the items
        if (stores == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(stores.size)
            stores.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoresListComponent> = StoresListCreator()
    }

    class StoresListCreator : Parcelable.Creator<StoresListComponent> {
        override fun createFromParcel(parcel: Parcel): StoresListComponent {
            // For a list of three stores the parcel holds 1, 3 and three store records; for null
            // it holds a single 0.
            val stores = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val items = ArrayList<StoreComponentEntity>(size)
                repeat(size) {
                    items.add(StoreComponentEntity.CREATOR.createFromParcel(parcel))
                }
                items
            }
            return StoresListComponent(stores)
        }

        override fun newArray(size: Int): Array<StoresListComponent?> {
            return arrayOfNulls(size)
        }
    }
}
