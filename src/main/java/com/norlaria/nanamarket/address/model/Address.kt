/*
 * Holds one delivery address that Gson fills through the SerializedName keys and that Android
 * components pass around as a Parcelable. The long constructor sets the twenty-three core fields;
 * the four zone fields are set afterwards through their properties. equals, hashCode and toString
 * are written out by hand over those constructor fields, in the same order. writeToParcel and
 * CREATOR form one contract: CREATOR reads back exactly the order written, the constructor fields
 * first and then the four zone fields.
 */
package com.norlaria.nanamarket.address.model

import android.os.Parcel
import android.os.Parcelable
import com.norlaria.nanamarket_v2.enities.BaseItem
import com.google.gson.annotations.SerializedName
import nana.client.address.data.models.AddressType

class Address : BaseItem, Parcelable {
    @SerializedName("country")
    var country: String? = null

    @SerializedName("instructions")
    var instructions: String? = null

    @SerializedName("city")
    var city: String? = null

    @SerializedName("state")
    var state: String? = null

    @SerializedName("manual_location")
    var manualLocation = 0

    @SerializedName("manually_update_title")
    var manuallyUpdateTitle = 0

    @SerializedName("kind")
    var kind: String? = null

    /**
     * Coordinates are kept as strings as received, and nothing in this class parses or checks
     * them.
     */
    @SerializedName("latitude")
    var latitude: String? = null

    @SerializedName("address_id")
    var addressId: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("type")
    var type: AddressType? = null

    @SerializedName("zip_code")
    var zipCode: String? = null

    @SerializedName("type_first_info")
    var typeFirstInfo: String? = null

    /**
     * Private, so outside this class it is set only through the constructor, Gson or a parcel;
     * inside, it feeds equals, hashCode, toString and writeToParcel.
     */
    @SerializedName("user_id")
    private var userId: String? = null

    @SerializedName("type_second_info")
    var typeSecondInfo: String? = null

    @SerializedName("street")
    var street: String? = null
    @SerializedName("name")
    private var name: String? = null

    @SerializedName("modified")
    private var modified: Long = 0
    @SerializedName("location")
    var location: String? = null
    @SerializedName("village")
    private var village: String? = null

    @SerializedName("longitude")
    var longitude: String? = null

    @SerializedName("is_supported")
    var isSupported = 0

    /** The delivery zone the address lies in; cleared when the store no longer delivers there. */
    @SerializedName("zone_id")
    var zoneId: String? = null
    @SerializedName("zone_name")
    var zoneName: String? = null
    @SerializedName("area_name")
    var areaName: String? = null
    @SerializedName("is_in_zone")
    var isInZone = 0

    @SerializedName("accuracy")
    var accuracy = 0

    /**
     * Every parameter has a default, so callers can name just the fields they know. The zone
     * fields are not parameters and start at null and 0.
     */
    constructor(
        country: String? = null,
        instructions: String? = null,
        city: String? = null,
        state: String? = null,
        manualLocation: Int = 0,
        manuallyUpdateTitle: Int = 0,
        kind: String? = null,
        latitude: String? = null,
        addressId: String? = null,
        title: String? = null,
        type: AddressType? = null,
        zipCode: String? = null,
        typeFirstInfo: String? = null,
        userId: String? = null,
        typeSecondInfo: String? = null,
        street: String? = null,
        name: String? = null,
        modified: Long = 0L,
        location: String? = null,
        village: String? = null,
        longitude: String? = null,
        isSupported: Int = 0,
        accuracy: Int = 0
    ) : super() {
        this.country = country
        this.instructions = instructions
        this.city = city
        this.state = state
        this.manualLocation = manualLocation
        this.manuallyUpdateTitle = manuallyUpdateTitle
        this.kind = kind
        this.latitude = latitude
        this.addressId = addressId
        this.title = title
        this.type = type
        this.zipCode = zipCode
        this.typeFirstInfo = typeFirstInfo
        this.userId = userId
        this.typeSecondInfo = typeSecondInfo
        this.street = street
        this.name = name
        this.modified = modified
        this.location = location
        this.village = village
        this.longitude = longitude
        this.isSupported = isSupported
        this.accuracy = accuracy
    }

    /**
     * Creates an instance of this object.
     */
    constructor() : super()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Address) return false
        // Checks the fields one by one and returns false at the first difference. The type field
        // is compared by reference, which matches value equality for enum constants because each
        // constant exists only once.
        return if (country != other.country) false else if (instructions != other.instructions) false else if (city != other.city) false else if (state != other.state) false else if (manualLocation != other.manualLocation) false else if (manuallyUpdateTitle != other.manuallyUpdateTitle) false else if (kind != other.kind) false else if (latitude != other.latitude) false else if (addressId != other.addressId) false else if (title != other.title) false else if (type !== other.type) false else if (zipCode != other.zipCode) false else if (typeFirstInfo != other.typeFirstInfo) false else if (userId != other.userId) false else if (typeSecondInfo != other.typeSecondInfo) false else if (street != other.street) false else if (name != other.name) false else if (modified != other.modified) false else if (location != other.location) false else if (village != other.village) false else if (longitude != other.longitude) false else if (isSupported != other.isSupported) false else accuracy == other.accuracy
    }

    override fun hashCode(): Int {
        // Folds each field into the result by multiplying by 31 and adding the field's hash, with
        // null counting as 0. It covers the same fields as equals, so two equal addresses hash
        // alike, and a field added to one needs adding to the other.
        var result = 0
        result = 31 * result + if (country != null) country!!.hashCode() else 0
        result = 31 * result + if (instructions != null) instructions!!.hashCode() else 0
        result = 31 * result + if (city != null) city!!.hashCode() else 0
        result = 31 * result + if (state != null) state!!.hashCode() else 0
        result = 31 * result + manualLocation
        result = 31 * result + manuallyUpdateTitle
        result = 31 * result + if (kind != null) kind!!.hashCode() else 0
        result = 31 * result + if (latitude != null) latitude!!.hashCode() else 0
        result = 31 * result + if (addressId != null) addressId!!.hashCode() else 0
        result = 31 * result + if (title != null) title!!.hashCode() else 0
        result = 31 * result + if (type != null) type!!.hashCode() else 0
        result = 31 * result + if (zipCode != null) zipCode!!.hashCode() else 0
        result = 31 * result + if (typeFirstInfo != null) typeFirstInfo!!.hashCode() else 0
        result = 31 * result + if (userId != null) userId!!.hashCode() else 0
        result = 31 * result + if (typeSecondInfo != null) typeSecondInfo!!.hashCode() else 0
        result = 31 * result + if (street != null) street!!.hashCode() else 0
        result = 31 * result + if (name != null) name!!.hashCode() else 0
        // The long is folded to an int by xoring its high 32 bits into the low ones and
        // truncating: modified 0x100000002 gives 1 xor 0x100000002, which is 0x100000003,
        // truncated to 3.
        result = 31 * result + (modified xor modified.ushr(32)).toInt()
        result = 31 * result + if (location != null) location!!.hashCode() else 0
        result = 31 * result + if (village != null) village!!.hashCode() else 0
        result = 31 * result + if (longitude != null) longitude!!.hashCode() else 0
        result = 31 * result + isSupported
        result = 31 * result + accuracy
        return result
    }

    override fun toString(): String {
        // Prints the constructor fields, the private ones included.
        return "Address(country=" + country + ", instructions=" + instructions + ", city=" + city + ", state=" + state + ", manualLocation=" + manualLocation + ", manuallyUpdateTitle=" + manuallyUpdateTitle + ", kind=" + kind + ", latitude=" + latitude + ", addressId=" + addressId + ", title=" + title + ", type=" + type + ", zipCode=" + zipCode + ", typeFirstInfo=" + typeFirstInfo + ", userId=" + userId + ", typeSecondInfo=" + typeSecondInfo + ", street=" + street + ", name=" + name + ", modified=" + modified + ", location=" + location + ", village=" + village + ", longitude=" + longitude + ", isSupported=" + isSupported + ", accuracy=" + accuracy + ")"
    }

    override fun describeContents(): Int {
        // Zero because the parcel holds only strings and numbers, with no file descriptors.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The order of the writes below is the wire format that CREATOR reads, so moving, adding
        // or dropping a write without doing the same there shifts every later field.
        out.writeString(country)
        out.writeString(instructions)
        out.writeString(city)
        out.writeString(state)
        out.writeInt(manualLocation)
        out.writeInt(manuallyUpdateTitle)
        out.writeString(kind)
        out.writeString(latitude)
        out.writeString(addressId)
        out.writeString(title)
        // The type is written as a presence flag followed by its enum name.
        val block: AddressType? = type
        if (block == null) out.writeInt(0) else {
            out.writeInt(1)
            // The name is turned back into a constant with AddressType.valueOf, which throws if
            // the constant is renamed or removed between writing and reading.
            out.writeString(block.name)
        }
        out.writeString(zipCode)
        out.writeString(typeFirstInfo)
        out.writeString(userId)
        out.writeString(typeSecondInfo)
        out.writeString(street)
        out.writeString(name)
        out.writeLong(modified)
        out.writeString(location)
        out.writeString(village)
        out.writeString(longitude)
        out.writeInt(isSupported)
        out.writeInt(accuracy)
        // The zone fields come last because CREATOR sets them after construction, in this same
        // order.
        out.writeString(zoneId)
        out.writeString(zoneName)
        out.writeString(areaName)
        out.writeInt(isInZone)
    }
    /* =========================== Parcelable Implementation =========================*/
    companion object {
        /**
         * Android looks up a static CREATOR field on Parcelable classes, and JvmField exposes this
         * property as such a field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Address> = object : Parcelable.Creator<Address> {
            override fun createFromParcel(parcel: Parcel): Address {
                // Kotlin evaluates arguments left to right, so each read here lines up with the
                // write in the same place in writeToParcel. The type argument reads its flag first
                // and reads the name only when the flag is not 0.
                return Address(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else AddressType.valueOf(parcel.readString()!!),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt()
                ).apply {
                    // These are read after the constructor call returns, matching the four writes
                    // that end writeToParcel.
                    zoneId = parcel.readString()
                    zoneName = parcel.readString()
                    areaName = parcel.readString()
                    isInZone = parcel.readInt()
                }
            }

            override fun newArray(size: Int): Array<Address?> {
                // Array slots start as null for the framework to fill.
                return arrayOfNulls<Address>(size)
            }
        }
    }
}
