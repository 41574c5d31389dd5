/*
 * Groups banners with their layout settings and flattens them into a Parcel as id, then a banner
 * count, then each banner inline, then isSlider and itemsCountInRow.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

data class BannerContainerEntity(
    val id: String,
    val banners: List<BannerEntity>,
    val isSlider: Int,
    val itemsCountInRow : Float
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerContainerEntity> = object : Parcelable.Creator<BannerContainerEntity> {
            override fun createFromParcel(parcel: Parcel) =
                BannerContainerEntity(
                    parcel.readString()!!,
                    List(parcel.readInt()) {
                        BannerEntity.CREATOR.createFromParcel(parcel)
                    },
                    parcel.readInt(),
                    parcel.readFloat()
                )

            override fun newArray(size: Int) = arrayOfNulls<BannerContainerEntity?>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(banners.size)
        banners.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(isSlider)
        dest.writeFloat(itemsCountInRow)
    }
}
