package request

/** What the store page asks of a store's categories; the store filters go only to a store that qualifies. */
data class StoreCategoriesRequest(
    val storeGroupId: String,
    val primaryOnly: Boolean,
    val smallImageParams: String? = null,
    val largeImageParams: String? = null,
    val country: String? = null,
    val storeType: String? = null,
    val maxSoldOutPercent: Double? = null,
)

/** What the store page asks of one of a store's product sections. */
data class ProductsRequest(
    val itemGroupId: String,
    val smallImageParams: String?,
    val largeImageParams: String?,
    val country: String?,
    val storeType: String?,
    val maxSoldOutPercent: Double?,
)

data class RecommendedRequest(
    val storeId: String? = session.StoreSession.storeId,
    val country: String?,
    val limit: Int,
)

/** The store's first delivery slot at the address the store session delivers to. */
data class FirstTimeSlotRequest(
    val storeId: String,
    val country: String?,
    val storeName: String?,
    val haloEnabled: Boolean,
)
