/*
 * Non-null counterpart of the category style settings, parcelled as three plain ints.
 */
package sa.pellario.store.domain.entity

import android.os.Parcel
import android.os.Parcelable

data class CategoryStyleEntity(
  val categoriesNumberPerRow: Int,
  val numberOfCollapsedCategories: Int,
  val categorySectionExpanded: Int
) : Parcelable {
  companion object CREATOR : Parcelable.Creator<CategoryStyleEntity> {
    override fun createFromParcel(parcel: Parcel): CategoryStyleEntity = CategoryStyleEntity(parcel)

    override fun newArray(size: Int): Array<CategoryStyleEntity?> = arrayOfNulls(size)
  }

  /**
   * Reads the ints in the same order writeToParcel writes them. Reordering either side would swap
   * values between fields when unparcelling.
   */
  private constructor(parcel: Parcel) : this(
    categoriesNumberPerRow = parcel.readInt(),
    numberOfCollapsedCategories = parcel.readInt(),
    categorySectionExpanded = parcel.readInt()
  )
  /**
   * No null flags are needed, because every field is a non-null Int.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(categoriesNumberPerRow)
    parcel.writeInt(numberOfCollapsedCategories)
    parcel.writeInt(categorySectionExpanded)
  }

  override fun describeContents(): Int = 0
}
