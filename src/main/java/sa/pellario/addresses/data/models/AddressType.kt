/*
 * Lists the address kinds, each with the string resource id of its display label. Every kind maps
 * to one lowercase wire name, used by Gson through @SerializedName, by toString and by fromValue.
 * AddressEntity parcels the constant's name instead, for example "Apartment".
 */
package sa.pellario.addresses.data.models

import androidx.annotation.Keep
import com.norlaria.nanamarket.R
import com.google.gson.annotations.SerializedName

@Keep
enum class AddressType(val typeId: Int) {
    @SerializedName("apartment") Apartment(R.string.apartment){
        override fun toString() = "apartment"
    },
    @SerializedName("villa") Villa(R.string.villa){
        override fun toString() = "villa"
    },
    @SerializedName("office") Office(R.string.office){
        override fun toString() = "office"
    },
    @SerializedName("shop") Shop(R.string.shop){
        override fun toString() = "shop"
    },
    @SerializedName("compound") Compound(R.string.compound){
        override fun toString() = "compound"
    },
    @SerializedName("school") School(R.string.school){
        override fun toString() = "school"
    };
    companion object {
        /**
         * Matching is exact and case-sensitive. null, blank input such as "  ", and unknown or
         * capitalised text such as "Villa" all return null.
         */
        fun fromValue(v: String?) : AddressType?{
            val x = v?.ifBlank { null }
            return x?.let {
                when(x){
                    "apartment" -> Apartment
                    "villa" -> Villa
                    "office" -> Office
                    "shop" -> Shop
                    "compound" -> Compound
                    "school" -> School
                    else -> {
                        null
                    }
                }
            }
        }
    }
}
