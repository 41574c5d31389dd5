/*
 * Holds one country's settings: decoded by kotlinx.serialization, with isDefault read through
 * BooleanFieldSerializer, and passed between Android components as a Parcelable. writeToParcel
 * writes the fields in constructor order and CountryParcelCreator reads them back in that same
 * order, so any field added or moved must change both together. landingLocation is nested by
 * handing it to CountryLocationModel's own writer and CREATOR.
 */
package nana.client.countries.boundaries.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import serializers.BooleanFieldSerializer

@Keep
@Serializable
data class Country(
    val countryCode: String,
    val id: String,
    val imgUrl: String,
    @Serializable(with = BooleanFieldSerializer::class)
    val isDefault: Boolean,
    val regex: String,
    val title: String,
    val mobileHint: String,
    val displayedPhonePrefix: String,
    val phonePrefix: String,
    val currency: String,
    val privacyPolicy: String?,
    val baseUrl: String,
    val firebaseDatabaseUrl: String,
    val eventsCurrency: String?,
    val landingLocation: CountryLocationModel,
    val checkChange: List<String>?,
    val termsOfUse: String?
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Country> = CountryParcelCreator()
    }

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(countryCode)
        out.writeString(id)
        out.writeString(imgUrl)
        // The Boolean goes in as 1 or 0; the reader takes any nonzero int as true.
        out.writeInt(if (isDefault) 1 else 0)
        out.writeString(regex)
        out.writeString(title)
        out.writeString(mobileHint)
        out.writeString(displayedPhonePrefix)
        out.writeString(phonePrefix)
        out.writeString(currency)
        out.writeString(privacyPolicy)
        out.writeString(baseUrl)
        out.writeString(firebaseDatabaseUrl)
        out.writeString(eventsCurrency)
        // The nested model writes into this same parcel, so it must read back exactly what it
        // writes before checkChange is read.
        landingLocation.writeToParcel(out, flags)
        out.writeStringList(checkChange)
        out.writeString(termsOfUse)
    }

    class CountryParcelCreator : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel): Country {
            // Non-null fields use !!, so a null in one of those slots throws a
            // NullPointerException. privacyPolicy, eventsCurrency, checkChange and termsOfUse may
            // come back as null.
            return Country(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                CountryLocationModel.CREATOR.createFromParcel(parcel),
                parcel.createStringArrayList(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Country?> {
            return arrayOfNulls(size)
        }
    }
}
