package changeoptions

/** A choice of what to do when a product is missing, as the checkout offers it. */
data class ReplacementListItem(val id: String, val title: String?)
