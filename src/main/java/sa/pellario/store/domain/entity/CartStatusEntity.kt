package sa.pellario.store.domain.entity

/** The user's cart in a store: the order placed from it and not paid yet, if any. */
data class CartStatusEntity(
    val notPaidOrderId: String?,
)
