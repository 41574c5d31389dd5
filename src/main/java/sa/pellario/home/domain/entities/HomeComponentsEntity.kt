/*
 * Holds the home screen's banner containers, business sectors and an optional store, and converts
 * them to and from an Android Parcel. The writer and the CREATOR reader must handle fields in the
 * same order: banners, then business sectors, then the store. Each list element is encoded by its
 * own entity's writeToParcel and decoded by that entity's CREATOR. A null list comes back as null,
 * but an empty list comes back empty, because it is written as flag 1 and size 0.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable
import com.norlaria.nanamarket.store.model.Store
import domain.Entity

data class HomeComponentsEntity(
    val banners: List<BannerContainerEntity>?,
    val businessSectors: List<BusinessSectorEntity>?,
    val darkStore: Store?
) : Entity, Parcelable {

    // Each list is written as a presence flag (0 = null, 1 = present), then its size and elements.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val banners = banners
        if (banners == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(banners.size)
            for (banner in banners) {
                banner.writeToParcel(parcel, flags)
            }
        }
        val businessSectors = businessSectors
        if (businessSectors == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(businessSectors.size)
            for (businessSector in businessSectors) {
                businessSector.writeToParcel(parcel, flags)
            }
        }
        // writeParcelable also records the concrete class, so the reader needs a class loader that
        // can find Store, and a null store comes back as null.
        parcel.writeParcelable(darkStore, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeComponentsEntity> {
        override fun createFromParcel(parcel: Parcel): HomeComponentsEntity {
            // The reader must consume ints in the order written; for example, two banners appear
            // as 1, 2, then two banner records.
            val banners: ArrayList<BannerContainerEntity>? = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<BannerContainerEntity>(size)
                for (index in 0 until size) {
                    list.add(BannerContainerEntity.CREATOR.createFromParcel(parcel))
                }
                list
            }
            val businessSectors: ArrayList<BusinessSectorEntity>? = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                val list = ArrayList<BusinessSectorEntity>(size)
                for (index in 0 until size) {
                    list.add(BusinessSectorEntity.CREATOR.createFromParcel(parcel))
                }
                list
            }
            // This class's loader is supplied so the recorded Store class can be resolved.
            val darkStore = parcel.readParcelable<Store>(HomeComponentsEntity::class.java.classLoader)
            return HomeComponentsEntity(banners, businessSectors, darkStore)
        }

        override fun newArray(size: Int): Array<HomeComponentsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
