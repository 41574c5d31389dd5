/*
 * A brand entry with a required id and an optional image and title. It is marked @Keep and
 * parcelled as three strings in that order.
 */
package sa.pellario.store.domain.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class StoreBrandEntity(
  val id: String,
  val image: String? = null,
  val title: String? = null
) : Parcelable {
  companion object CREATOR : Parcelable.Creator<StoreBrandEntity> {
    override fun createFromParcel(parcel: Parcel): StoreBrandEntity = StoreBrandEntity(parcel)

    override fun newArray(size: Int): Array<StoreBrandEntity?> = arrayOfNulls(size)
  }

  private constructor(parcel: Parcel) : this(
    id = parcel.readString()!!,
    image = parcel.readString(),
    title = parcel.readString()
  )
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(id)
    parcel.writeString(image)
    parcel.writeString(title)
  }

  override fun describeContents(): Int = 0
}
