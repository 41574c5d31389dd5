/*
 * Carries a latitude/longitude pair that kotlinx.serialization can encode and Android can pass as
 * a Parcelable, with CREATOR rebuilding what writeToParcel writes.
 */
package nana.client.countries.boundaries.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class CountryLocationModel(
    val latitude: Double,
    val longitude: Double
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CountryLocationModel> =
            object : Parcelable.Creator<CountryLocationModel> {

                // Reads in the order writeToParcel writes, latitude then longitude; changing
                // either order alone would silently swap the coordinates.
                override fun createFromParcel(parcel: Parcel): CountryLocationModel =
                    CountryLocationModel(
                        parcel.readDouble(),
                        parcel.readDouble()
                    )

                override fun newArray(size: Int): Array<CountryLocationModel?> =
                    arrayOfNulls(size)
            }
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(latitude)
        out.writeDouble(longitude)
    }

}
