package replacements

/** What the addresses screen was opened for: the checkout (with its store) and whether an address is only picked. */
data class CloseReplacementsEvent(val isCheckoutMode: Boolean, val isSelectionAllowed: Boolean, val storeId: String?)
