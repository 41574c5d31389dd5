/*
 * An address record with optional coordinates, labels, city, accuracy and AddressType, written to
 * a Parcel by hand. Each nullable number and the type are preceded by an int flag, 0 for absent or
 * 1 for present. Strings are written directly, and manuallyUpdateTitle is written as 1 or 0.
 * createFromParcel reads back in the same sequence.
 */
package sa.pellario.addresses.domain.entities

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import sa.pellario.addresses.data.models.AddressType

@Keep
data class AddressEntity(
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
): Parcelable {
    override fun describeContents() = 0

    /**
     * The write order here must match the argument order in createFromParcel exactly, because a
     * Parcel has no field names.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        // The flag lets a null latitude round-trip. Without it, readDouble would have no way to
        // tell absent from 0.0.
        if (latitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(latitude)
        }
        if (longitude == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeDouble(longitude)
        }
        out.writeString(title)
        out.writeString(location)
        out.writeString(kind)
        if (accuracy == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(accuracy)
        }
        out.writeString(city)
        out.writeInt(if (manuallyUpdateTitle) 1 else 0)
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // This writes the enum's name, such as "Office", not its toString value "office",
            // because AddressType.valueOf in createFromParcel only accepts the name.
            out.writeString(type.name)
        }
        out.writeString(typeFirstInfo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddressEntity> = object : Parcelable.Creator<AddressEntity> {
            override fun createFromParcel(`in`: Parcel): AddressEntity {
                // Kotlin evaluates the arguments left to right, so each flag is read just before
                // the value it guards, matching the write order.
                return AddressEntity(
                    `in`.readString(),
                    if (`in`.readInt() == 0) null else `in`.readDouble(),
                    if (`in`.readInt() == 0) null else `in`.readDouble(),
                    `in`.readString(),
                    `in`.readString(),
                    `in`.readString(),
                    if (`in`.readInt() == 0) null else `in`.readInt(),
                    `in`.readString(),
                    `in`.readInt() != 0,
                    if (`in`.readInt() == 0) null else AddressType.valueOf(`in`.readString()!!),
                    `in`.readString()
                )
            }

            override fun newArray(size: Int): Array<AddressEntity?> {
                return arrayOfNulls(size)
            }
        }
    }


}
