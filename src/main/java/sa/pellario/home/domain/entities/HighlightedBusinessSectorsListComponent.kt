/*
 * Mirrors the plain business-sectors component under its own type, so the two never match each
 * other in isSameComponent. Sectors are written as a count followed by each entity, then a null
 * flag and the stores. HighlightedBusinessSectorsListCreator reads the same sequence, and the two
 * must stay in step.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

import component.HomeComponent

data class HighlightedBusinessSectorsListComponent(
    val businessSectors: List<BusinessSectorEntity>,
    private val storesData: List<StoreComponentEntity>?
) : HomeComponent, Parcelable {

    // Two components are the same item when they hold equal business sector lists
    override fun isSameComponent(component: HomeComponent): Boolean {
        return (component as? HighlightedBusinessSectorsListComponent)?.businessSectors == businessSectors
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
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
        val CREATOR: Parcelable.Creator<HighlightedBusinessSectorsListComponent> =
            HighlightedBusinessSectorsListCreator()
    }

    class HighlightedBusinessSectorsListCreator : Parcelable.Creator<HighlightedBusinessSectorsListComponent> {
        override fun createFromParcel(parcel: Parcel): HighlightedBusinessSectorsListComponent {
            val businessSectorsSize = parcel.readInt()
            // The count only sets the initial capacity; an empty list writes 0 and reads back as
            // an empty list, not null.
            val businessSectors = ArrayList<BusinessSectorEntity>(businessSectorsSize)
            repeat(businessSectorsSize) {
                businessSectors.add(BusinessSectorEntity.CREATOR.createFromParcel(parcel))
            }

            // A flag of 0 gives null, so a null stores list survives the round trip as null rather
            // than as an empty list.
            val stores: List<StoreComponentEntity>? = if (parcel.readInt() == 0) {
                null
            } else {
                val storeSize = parcel.readInt()
                val stores = ArrayList<StoreComponentEntity>(storeSize)
                repeat(storeSize) {
                    stores.add(StoreComponentEntity.CREATOR.createFromParcel(parcel))
                }
                stores
            }
            return HighlightedBusinessSectorsListComponent(businessSectors, stores)
        }

        override fun newArray(size: Int): Array<HighlightedBusinessSectorsListComponent?> {
            return arrayOfNulls(size)
        }
    }
}
