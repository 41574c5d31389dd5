/*
 * Carries a required store id and an optional name through an Android Parcel, written and read in
 * that order.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

data class StoreEventItem(
    private val storeId: String,
    private val name: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(storeId)
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoreEventItem> = StoreEventItemCreator()
    }

    class StoreEventItemCreator : Parcelable.Creator<StoreEventItem> {
        override fun createFromParcel(parcel: Parcel): StoreEventItem {
            // readString returns null where a null was written; the double bang on the first read
            // makes a missing store id throw, while a null name passes through.
            return StoreEventItem(
                parcel.readString()!!,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<StoreEventItem?> {
            return arrayOfNulls(size)
        }
    }
}
