/*
 * Delivery-slot details passed between Android components as a Parcelable: three nullable strings
 * and two flags.
 */
package sa.pellario.store.domain.entity

import android.os.Parcel
import android.os.Parcelable

data class FirstTimeSlotEntity(
  val deliveryMsg: String?,
  val isOpenStore: Boolean,
  val priceTxt: String?,
  val isFreeDelivery: Boolean,
  val reason: String?
) : Parcelable {
  companion object CREATOR : Parcelable.Creator<FirstTimeSlotEntity> {
    override fun createFromParcel(parcel: Parcel): FirstTimeSlotEntity = FirstTimeSlotEntity(parcel)

    override fun newArray(size: Int): Array<FirstTimeSlotEntity?> = arrayOfNulls(size)
  }

  /**
   * Fields are read in writeToParcel's order. Each boolean comes back true for any non-zero int.
   */
  private constructor(parcel: Parcel) : this(
    deliveryMsg = parcel.readString(),
    isOpenStore = parcel.readInt() != 0,
    priceTxt = parcel.readString(),
    isFreeDelivery = parcel.readInt() != 0,
    reason = parcel.readString()
  )
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(deliveryMsg)
    // Booleans are stored as the int 1 or 0 because they are written with writeInt, while
    // writeString accepts the nullable strings directly.
    parcel.writeInt(if (isOpenStore) 1 else 0)
    parcel.writeString(priceTxt)
    parcel.writeInt(if (isFreeDelivery) 1 else 0)
    parcel.writeString(reason)
  }

  override fun describeContents(): Int = 0
}
