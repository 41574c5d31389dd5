/*
 * Models the time-slot state of a store as one of three cases: a loaded slot, loading or failure.
 * Each case has its own CREATOR and none writes a case tag, so the reader must already know the
 * case. StoreComponentEntity gets the case from writeParcelable, which stores the class name
 * before the data.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

import sa.pellario.store.domain.entity.FirstTimeSlotEntity

sealed class TimeSlotStateEntity : Parcelable {

    data class StoreTimeSlot(val data: FirstTimeSlotEntity) : TimeSlotStateEntity() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writes only the slot fields, so reading back depends on FirstTimeSlotEntity.CREATOR
            // consuming exactly what its writeToParcel produced.
            data.writeToParcel(out, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StoreTimeSlot> = StoreTimeSlotCreator()
        }

        class StoreTimeSlotCreator : Parcelable.Creator<StoreTimeSlot> {
            override fun createFromParcel(parcel: Parcel): StoreTimeSlot {
                return StoreTimeSlot(
                    FirstTimeSlotEntity.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<StoreTimeSlot?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Loading : TimeSlotStateEntity() {
        override fun describeContents() = 0

        // Only a marker is written; reading it back yields the singleton
        override fun writeToParcel(out: Parcel, flags: Int) {
            // The reader discards this value but must still consume it so the next field starts in
            // the right place.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Loading> = LoadingCreator()

        class LoadingCreator : Parcelable.Creator<Loading> {
            override fun createFromParcel(parcel: Parcel): Loading {
                parcel.readInt()
                return Loading
            }

            override fun newArray(size: Int): Array<Loading?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Failure : TimeSlotStateEntity() {
        override fun describeContents() = 0

        // Only a marker is written; reading it back yields the singleton
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Failure> = FailureCreator()

        class FailureCreator : Parcelable.Creator<Failure> {
            override fun createFromParcel(parcel: Parcel): Failure {
                // Consumes the marker written by writeToParcel so later reads stay aligned, then
                // returns the singleton, which keeps identity checks against Failure valid.
                parcel.readInt()
                return Failure
            }

            override fun newArray(size: Int): Array<Failure?> {
                return arrayOfNulls(size)
            }
        }
    }
}
