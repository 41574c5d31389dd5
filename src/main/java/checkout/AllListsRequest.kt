/*
 * The request body that prices every store's cart, written out by Gson under the snake_case names.
 */
package checkout

import cart.CartItem
import com.google.gson.annotations.SerializedName

/** The carts of every store on the device, sent to be priced. */
class AllListsRequest {
    var lists: ArrayList<ListRequest>? = null
    @SerializedName("store_data") var storeData: String? = null

    class ListRequest {
        var latitude: String? = null
        var longitude: String? = null
        @SerializedName("store_id") var storeId: String? = null
        /**
         * Gson writes each CartItem field by field, so every field of the line goes out with the
         * request.
         */
        @SerializedName("list_items") var listItems: List<CartItem>? = null
        @SerializedName("store_branch_id") var storeBranchId: String? = null
        @SerializedName("config_value") var configValue: Double? = null
    }
}
