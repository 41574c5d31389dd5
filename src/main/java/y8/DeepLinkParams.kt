package y8

import androidx.collection.ArrayMap
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket_v2.enities.Category

/** What the screen a deep link opens is given: the link's parameters and what was loaded for it. */
open class DeepLinkParams(
    val params: ArrayMap<String, String>? = null,
    val product: Product? = null,
    val store: Store? = null,
    val link: String? = null
)

/** The stores of a category link. */
class StoresParams(val stores: List<Store>, params: ArrayMap<String, String>, link: String) :
    DeepLinkParams(params, link = link)

/** The stores that sell a product link's product, with the category it is found in. */
class StoreListParams(val stores: List<Store>, val category: Category, product: Product?, link: String) :
    DeepLinkParams(product = product, link = link)

/** A brand link's brand and the stores that sell it. */
class BrandStoresParams(val result: BrandResult, params: ArrayMap<String, String>) : DeepLinkParams(params)
