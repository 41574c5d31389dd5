/*
 * What the address sheet opens with: picking, adding, checkout store.
 */
package args

class AddressSheetArgs(
    val selectionMode: Boolean,
    val showAddNew: Boolean,
    val checkoutStoreId: String?
)
