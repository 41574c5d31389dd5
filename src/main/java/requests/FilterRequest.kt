package requests

/** A category filter as the filter screen shows it: the options offered and those chosen, by group (brands, types, sort). */
data class FilterRequest(
    val viewedFrom: String,
    val sectionId: String,
    val categoryId: String,
    val storeId: String,
    val dynamicFilters: Map<String, List<String>>,
    val selectedFilters: Map<String, List<String>>,
)
