package eb

import com.norlaria.nanamarket.product.model.Product
import com.google.gson.annotations.SerializedName

/** The user's past-order products in a store and the quantity the store holds of each, by product id. */
class PastItemsResponse(
    @SerializedName("products") val products: ArrayList<Product>? = null,
    @SerializedName("quantities") val quantities: Map<String, Int> = emptyMap()
)
