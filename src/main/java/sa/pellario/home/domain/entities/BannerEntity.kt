/*
 * Holds one banner's id and its optional image, deep link and status, parceled as four strings in
 * declaration order.
 */
package sa.pellario.home.domain.entities

import android.os.Parcel
import android.os.Parcelable

data class BannerEntity(
    val id: String,
    val image: String?,
    val deepLink: String?,
    val status: String?,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerEntity> = object : Parcelable.Creator<BannerEntity> {
            override fun createFromParcel(parcel: Parcel) =
                BannerEntity(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )

            override fun newArray(size: Int) = arrayOfNulls<BannerEntity?>(size)
        }
    }
    override fun describeContents() = 0
    /**
     * BannerEntity is written inside the container's stream with no framing, so this layout is
     * part of the container's layout too.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(image)
        dest.writeString(deepLink)
        dest.writeString(status)
    }

}
