package com.norlaria.nanamarket.product

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.norlaria.nanamarket.DialogBuilder
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.product.viewmodel.ProductDetailsMainViewModel

/** Lets the user tell what is wrong with a product; the details screen's view model sends it. */
class ReportProductFragment() : DialogFragment() {

    /** The product and store go in the arguments, so a dialog the system recreates sends the same report. */
    constructor(productId: String, storeId: String?) : this() {
        arguments = bundleOf("productId" to productId, "storeId" to storeId)
    }

    private val productId get() = requireArguments().getString("productId").orEmpty()
    private val storeId get() = requireArguments().getString("storeId")

    private val viewModel: ProductDetailsMainViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = DialogBuilder(requireContext())
        return builder.setTitle(getString(R.string.report_product))
            .setInputVisibility(View.VISIBLE)
            .setInputHint(getString(R.string.report_product_hint))
            .setInputType(InputType.TYPE_CLASS_TEXT)
            .setPositiveText(getString(R.string.send))
            .setNegativeText(getString(R.string.cancel))
            .setOnPositiveClick {
                viewModel.reportProduct(productId, storeId, builder.inputText.orEmpty())
                dismiss()
            }
            .setOnNegativeClick { dismiss() }
            .build()
    }
}
