package searchmodels

/** An order the results can be sorted in; id 0 is the best match. */
data class SortOption(val id: Int, val title: String)
