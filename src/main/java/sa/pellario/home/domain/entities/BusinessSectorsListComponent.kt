/*
 * Holds a home-screen component made of business sectors plus an optional list of stores, and
 * converts it to and from an Android Parcel. writeToParcel and BusinessSectorsListCreator must
 * keep the same field order: the sector count and sectors first, then the null flag and the
 * stores. A change to one side needs the same change on the other. Each entity is written inline
 * through its own writeToParcel and read back through its CREATOR, with no class name stored.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

import component.HomeComponent

data class BusinessSectorsListComponent(
    val businessSectors: List<BusinessSectorEntity>,
    val storesData: List<StoreComponentEntity>?
) : HomeComponent, Parcelable {

    // Two components are the same item when they hold equal business sector lists
    override fun isSameComponent(component: HomeComponent): Boolean {
        // For a component of another type the safe cast gives null, which never equals the
        // non-null sector list, so the result is false.
        return (component as? BusinessSectorsListComponent)?.businessSectors == businessSectors
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // For two sectors and null stores the parcel holds 2, sector, sector, 0.
        out.writeInt(businessSectors.size)
        businessSectors.forEach {
            it.writeToParcel(out, flags)
        }
        // 0 marks a null list, 1 is followed by the size and the items
        if (storesData == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(storesData.size)
            storesData.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessSectorsListComponent> = BusinessSectorsListCreator()
    }

    class BusinessSectorsListCreator : Parcelable.Creator<BusinessSectorsListComponent> {
        override fun createFromParcel(parcel: Parcel): BusinessSectorsListComponent {
            val businessSectorsSize = parcel.readInt()
            val businessSectors = ArrayList<BusinessSectorEntity>(businessSectorsSize)
            repeat(businessSectorsSize) {
                businessSectors.add(BusinessSectorEntity.CREATOR.createFromParcel(parcel))
            }
            val storeDatas = if (parcel.readInt() == 0) {
                null
            } else {
                val storesSize = parcel.readInt()
                val stores = ArrayList<StoreComponentEntity>(storesSize)
                repeat(storesSize) {
                    stores.add(StoreComponentEntity.CREATOR.createFromParcel(parcel))
                }
                stores
            }
            return BusinessSectorsListComponent(businessSectors, storeDatas)
        }

        override fun newArray(size: Int): Array<BusinessSectorsListComponent?> {
            return arrayOfNulls(size)
        }
    }
}
