package sa.pellario.product.presentation

/** The product list sends no intents and keeps no state of its own: its products come paged from getCategoryOffers. */
sealed class ProductListIntent

class ProductListState
