/*
 * Lists the kinds of address, each tied to a string resource id for its display label. Gson reads
 * and writes each constant as the lowercase word in its SerializedName, and toString returns the
 * same word. fromValue maps that word back to a constant.
 */
package nana.client.address.data.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import com.norlaria.nanamarket.R.string as AddressTypeIds

import util.StringUtils

@Keep
enum class AddressType(val typeId: Int) {
    /**
     * Apartment location
     */
    @SerializedName("apartment")
    Apartment(AddressTypeIds.apartment) {
        // Every constant overrides toString with its lowercase serialized word, and fromValue
        // matches against this value, not the enum name.
        override fun toString() = "apartment"
    },

    /**
     * Villa location
     */
    @SerializedName("villa")
    Villa(AddressTypeIds.villa) {
        override fun toString() = "villa"
    },

    /**
     * Office location
     */
    @SerializedName("office")
    Office(AddressTypeIds.office) {
        override fun toString() = "office"
    },

    /**
     * Shop location
     */
    @SerializedName("shop")
    Shop(AddressTypeIds.shop) {
        override fun toString() = "shop"
    },

    /**
     * Compound location
     */
    @SerializedName("compound")
    Compound(AddressTypeIds.compound) {
        override fun toString() = "compound"
    },

    /**
     * School location
     */
    @SerializedName("school")
    School(AddressTypeIds.school) {
        override fun toString() = "school"
    };

    companion object {
        /**
         * Null or blank input returns null. Otherwise the method scans all six constants and
         * compares exactly and case-sensitively against toString, so "villa" gives Villa, while
         * "Villa" or an unknown word gives null.
         */
        fun fromValue(value: String?): AddressType? {
            val safeValue: String? = if ((value == null ||
                        StringUtils.isBlank(value))) null else value
            if (null != safeValue) {
                for (addressType in values()) {
                    if (safeValue == addressType.toString())
                        return addressType
                }
            }
            return null
        }
    }
}
