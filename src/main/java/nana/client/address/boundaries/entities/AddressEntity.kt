/*
 * Carries an address's coordinates, labels, city, accuracy and type between Android components as
 * a Parcelable. writeToParcel flattens the fields in constructor order, and
 * CREATOR.createFromParcel reads them back in exactly that order, so the two methods must change
 * together. Each nullable number and the type is preceded by an int flag, 0 for null and 1 for
 * present, and the type travels as its enum constant name.
 */
package nana.client.address.boundaries.entities

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import nana.client.address.data.models.AddressType

/**
 * Address class governs geographical details
 * about a point of reference.
 * */
@Keep
data class AddressEntity (
    val id: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val title: String? = null,
    val location: String? = null,
    val kind: String? = null,
    val accuracy: Int? = null,
    val city: String? = null,
    val manuallyUpdateTitle: Boolean,
    val type: AddressType? = null,
    val typeFirstInfo: String? = null
) : Parcelable {

    /**
     * Parcels are untyped streams, so fields are written strictly in constructor order to match
     * the positional reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Latitude, longitude and accuracy are primitives that cannot hold null, so the flag tells
        // the reader whether a value follows; for example, a null latitude writes only 0, and the
        // reader skips readDouble.
        if (latitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }
        if (longitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }
        parcel.writeString(title)
        parcel.writeString(location)
        parcel.writeString(kind)
        if (accuracy == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(accuracy)
        }
        parcel.writeString(city)
        // The Boolean is stored as 1 or 0 and is restored by checking for a nonzero value.
        parcel.writeInt(if (manuallyUpdateTitle) 1 else 0)
        if (type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // name is used rather than toString because toString returns a lowercase word such as
            // "apartment", while valueOf on the read side needs the constant name "Apartment".
            parcel.writeString(type.name)
        }
        parcel.writeString(typeFirstInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressEntity> {
        override fun createFromParcel(parcel: Parcel): AddressEntity {
            // Each argument consumes its flag before its value. When the type flag is 1, the
            // following string is asserted non-null, and valueOf throws for any name that is not a
            // constant.
            return AddressEntity(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else AddressType.valueOf(parcel.readString()!!),
                parcel.readString()
            )
        }

        /**
         * Returns an array of nulls for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<AddressEntity?> {
            return arrayOfNulls(size)
        }
    }
}
