package analytics

/**
 * Where an address was chosen or created, as sent with the address events.
 */
enum class AddressSource(val value: String) {
    AFTER_SKIP("after_skip"),
    LIST_OF_STORES("list_of_stores"),
    PROFILE("profile"),
    CHECKOUT("checkout"),
    RECOMMENDED_PRODUCTS("recommended_products"),
    PASTITEMSORDER("past_items_order"),
    FAVOURITE("favourite"),
    STORE("store");

    fun sourceName(): String = value
}
