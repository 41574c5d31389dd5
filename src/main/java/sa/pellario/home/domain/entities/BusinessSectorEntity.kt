/*
 * Describes a business sector with its optional stores and display fields, parceled by hand.
 * Nullable strings go through writeString directly, while the nullable list and Boolean each get a
 * leading int flag, 0 for null and 1 for present, which createFromParcel checks before reading the
 * value.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

data class BusinessSectorEntity(
    val id: String,
    val image: String?,
    val title: String?,
    var stores: MutableList<StoreComponentEntity>?,
    val featuredTitle : String?,
    val subTitle : String?,
    val isHighlighted : Boolean?,
    val largeImage : String?,
    val bgColor : String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessSectorEntity> = object : Parcelable.Creator<BusinessSectorEntity> {
            override fun createFromParcel(parcel: Parcel) =
                BusinessSectorEntity(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else List(parcel.readInt()){ StoreComponentEntity.CREATOR.createFromParcel(parcel) }.toMutableList(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString()
                )

            override fun newArray(size: Int) = arrayOfNulls<BusinessSectorEntity?>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(image)
        dest.writeString(title)
        if (stores == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(stores!!.size)
            stores!!.forEach { it.writeToParcel(dest, flags)  }
        }
        dest.writeString(featuredTitle)
        dest.writeString(subTitle)
        if (isHighlighted == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isHighlighted) 1 else 0)
        }
        dest.writeString(largeImage)
        dest.writeString(bgColor)
    }
}
