/*
 * Gson-mapped category layout settings in which each of the three fields may be absent. It is made
 * Parcelable by hand, with a presence flag written before each value.
 */
package sa.pellario.store.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryStyleModel(
  @SerializedName("categories_number_per_row")
  val categoriesNumberPerRow: Int? = null,
  @SerializedName("number_of_collapsed_categories")
  val numberOfCollapsedCategories: Int? = null,
  @SerializedName("category_section_expanded")
  val categorySectionExpanded: Int? = null
) : Parcelable {
  companion object CREATOR : Parcelable.Creator<CategoryStyleModel> {
    override fun createFromParcel(parcel: Parcel): CategoryStyleModel = CategoryStyleModel(parcel)

    override fun newArray(size: Int): Array<CategoryStyleModel?> = arrayOfNulls(size)
  }

  /**
   * Reads must mirror writeToParcel in field order. A flag of 0 means null and uses up one int;
   * any other flag is followed by the value, which the second readInt returns.
   */
  private constructor(parcel: Parcel) : this(
    categoriesNumberPerRow = parcel.run { if (readInt() == 0) null else readInt() },
    numberOfCollapsedCategories = parcel.run { if (readInt() == 0) null else readInt() },
    categorySectionExpanded = parcel.run { if (readInt() == 0) null else readInt() }
  )
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Each field writes 0 when null, or 1 followed by the value. For example,
    // categoriesNumberPerRow = 3 writes 1, 3, while null writes only 0.
    run { if (categoriesNumberPerRow == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(categoriesNumberPerRow) } }
    run { if (numberOfCollapsedCategories == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(numberOfCollapsedCategories) } }
    run { if (categorySectionExpanded == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(categorySectionExpanded) } }
  }

  override fun describeContents(): Int = 0
}
