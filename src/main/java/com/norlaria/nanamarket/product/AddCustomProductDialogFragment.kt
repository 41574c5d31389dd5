/*
 * Built by newInstance with a store id in its arguments, the dialog shows one text field. The
 * positive button turns non-blank trimmed text into a Product marked custom and sets it in that
 * store's StoreCart at quantity 1.
 */
package com.norlaria.nanamarket.product

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import cart.StoreCart
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.model.Product

/** Asks for a product the store's search didn't find and puts it in the store's cart as a custom product. */
class AddCustomProductDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read from arguments, which survive the fragment being recreated, unlike constructor
        // parameters.
        val storeId = requireArguments().getString(STORE_ID).orEmpty()
        val name = EditText(requireContext()).apply { setHint(R.string.custom_product_hint) }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.add_custom_product)
            .setView(name)
            .setPositiveButton(R.string.add) { _, _ ->
                val title = name.text.toString().trim()
                // Whitespace-only input adds nothing; "  Milk " is stored as "Milk".
                if (title.isNotEmpty()) {
                    // The id comes from the name, so the same name always gives the same id;
                    // "Milk" becomes "custom-Milk". The cart is set to 1, not incremented.
                    StoreCart.setQuantity(storeId, Product().apply { pro_id = "custom-$title"; this.title = title; custom = 1 }, 1)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val STORE_ID = "STORE_ID"

        /**
         * The only way to pass the store id this dialog reads.
         */
        fun newInstance(storeId: String) = AddCustomProductDialogFragment().apply { arguments = bundleOf(STORE_ID to storeId) }
    }
}
