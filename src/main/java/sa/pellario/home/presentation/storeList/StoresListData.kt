/*
 * Carries a titled group of stores and an action through a Parcel. writeToParcel writes each field
 * in order, and the creator reads them back in the same order. The CREATOR field is what Android
 * uses to rebuild the object.
 */
package sa.pellario.home.presentation.storeList

import android.os.Parcel
import android.os.Parcelable
import com.norlaria.nanamarket.store.model.Store

data class StoresListData(
    val title: String,
    val count: Int,
    val stores: List<Store>,
    val action: StoreListActionType
) : Parcelable {

    /**
     * Write order is title, count, store list size, each store, then action; createFromParcel must
     * read in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(count)
        dest.writeInt(stores.size)
        stores.forEach { dest.writeParcelable(it, flags) }
        dest.writeParcelable(action, flags)
    }

    /** The number of stores, under the sheet's title. */
    val subtitle: String
        get() = count.toString()

    override fun describeContents(): Int = 0

    class StoresListDataCreator : Parcelable.Creator<StoresListData> {
        /**
         * The stores are read into a list of nullable elements and then cast to List<Store>, which
         * this suppression covers.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(
            parcel: Parcel
        ): StoresListData {
            val mTitle = parcel.readString()!!
            val mCount = parcel.readInt()
            // This size prefix tells the reader how many stores follow; zero yields an empty list.
            val storesSize = parcel.readInt()
            val mStores = ArrayList<Store?>(storesSize)
            for (i in 0 until storesSize) {
                val store = parcel.readParcelable<Store>(StoresListData::class.java.classLoader)
                mStores.add(store)
            }
            val mAction = parcel.readParcelable<StoreListActionType>(StoresListData::class.java.classLoader)!!
            return StoresListData(
                title = mTitle,
                count = mCount,
                stores = mStores as List<Store>,
                action = mAction
            )
        }

        /**
         * Returns an array of nulls of the requested size, filled later by the framework.
         */
        override fun newArray(size: Int): Array<StoresListData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StoresListData> = StoresListDataCreator()
    }
}
