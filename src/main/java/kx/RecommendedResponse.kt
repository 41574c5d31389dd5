package kx

import com.norlaria.nanamarket.product.model.Product
import com.google.gson.annotations.SerializedName

/** The products recommended to the user in a store. */
class RecommendedResponse(
    @SerializedName("products") val products: ArrayList<Product>? = null,
    @SerializedName("quantities") val quantities: Map<String, Int> = emptyMap()
)
