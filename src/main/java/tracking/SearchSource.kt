package tracking

/** Where a search was opened from, as the search events name it. */
enum class SearchSource(val screen: String) {
    Default("Store")
}
