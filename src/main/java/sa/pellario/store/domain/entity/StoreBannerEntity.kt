/*
 * Banner data with four optional strings, marked @Keep so code shrinking does not remove or rename
 * it, and parcelled as strings in declaration order.
 */
package sa.pellario.store.domain.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class StoreBannerEntity(
  val status: String? = null,
  val image: String? = null,
  val deepLink: String? = null,
  val name: String? = null
) : Parcelable {
  companion object CREATOR : Parcelable.Creator<StoreBannerEntity> {
    override fun createFromParcel(parcel: Parcel): StoreBannerEntity = StoreBannerEntity(parcel)

    override fun newArray(size: Int): Array<StoreBannerEntity?> = arrayOfNulls(size)
  }

  /**
   * Each readString returns null where null was written, so absent fields come back as null. The
   * read order must match writeToParcel.
   */
  private constructor(parcel: Parcel) : this(
    status = parcel.readString(),
    image = parcel.readString(),
    deepLink = parcel.readString(),
    name = parcel.readString()
  )
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(status)
    parcel.writeString(image)
    parcel.writeString(deepLink)
    parcel.writeString(name)
  }

  override fun describeContents(): Int = 0
}
