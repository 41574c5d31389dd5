package sa.pellario.categories.presentation

/** A category's filter as last applied: the section it was chosen in, the price sort ("asc", "desc" or ""), brands and types. */
data class FilterSelection(
    val chosenSectionId: String,
    val sortOrder: String?,
    val brands: ArrayList<String>,
    val types: ArrayList<String>,
)
