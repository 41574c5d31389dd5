package sa.pellario.search.data

/** A term searched in a store (a row of SearchHistoryTerms); the newest (largest id) is listed first. */
data class SearchHistoryTerm(
    val term: String,
    val storeId: String,
    val id: Long = System.currentTimeMillis(),
)
