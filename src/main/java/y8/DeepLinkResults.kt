package y8

import androidx.collection.ArrayMap
import com.google.gson.annotations.SerializedName
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket_v2.enities.Category
import sa.pellario.store.domain.entity.StoreBrandEntity

/** The store a link names, and for a market link the address it delivers to. */
class StoreResult {
    @SerializedName("store")
    var store: Store? = null

    @SerializedName("address")
    var address: Address? = null

    /** The link's parameters, attached after loading. */
    @Transient
    var params: ArrayMap<String, String>? = null
}

/** The stores that sell a product near the user, the product and its category. */
class StoreListResult {
    @SerializedName("stores")
    var stores: List<Store>? = null

    @SerializedName("category")
    var category: Category? = null

    @SerializedName("product")
    var product: Product? = null

    @Transient
    var params: ArrayMap<String, String>? = null
}

class StoresResult {
    @SerializedName("stores")
    var stores: List<Store>? = null
}

class BrandResult {
    @SerializedName("brand")
    var brand: StoreBrandEntity? = null

    @SerializedName("stores")
    var stores: List<Store>? = null
}
