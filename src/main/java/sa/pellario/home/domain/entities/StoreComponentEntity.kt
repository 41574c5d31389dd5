/*
 * Wraps a store with an optional business sector id and time-slot state, and parcels the three
 * fields in order: sector id, store, time slot.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

import com.norlaria.nanamarket.store.model.Store

data class StoreComponentEntity(
    val businessSectorId: String? = null,
    val store: Store,
    val timeSlotEntity: TimeSlotStateEntity? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(businessSectorId)
        // writeParcelable records the class name before the data, which lets readParcelable pick
        // the right TimeSlotStateEntity subclass and handle a null time slot.
        out.writeParcelable(store, flags)
        out.writeParcelable(timeSlotEntity, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoreComponentEntity> = StoreComponentCreator()
    }

    class StoreComponentCreator : Parcelable.Creator<StoreComponentEntity> {
        override fun createFromParcel(parcel: Parcel): StoreComponentEntity {
            // The store must be present: the double bang makes a parcel without one throw
            // NullPointerException, while the sector id and time slot may come back null.
            return StoreComponentEntity(
                parcel.readString(),
                parcel.readParcelable<Store>(StoreComponentEntity::class.java.classLoader)!!,
                parcel.readParcelable<TimeSlotStateEntity>(StoreComponentEntity::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<StoreComponentEntity?> {
            return arrayOfNulls(size)
        }
    }
}
