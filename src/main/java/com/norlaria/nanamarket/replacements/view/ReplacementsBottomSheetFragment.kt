package com.norlaria.nanamarket.replacements.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norlaria.nanamarket.lists.data.model.ReplacementSource
import com.norlaria.nanamarket.order.Order
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.store.model.ReplacementOptionConfig
import replacement.ReplacementListItem

/** Asks what to do when a product put in the cart is missing: the store's active replacement options. */
class ReplacementsBottomSheetFragment : BottomSheetDialogFragment() {
    private var item: ReplacementListItem? = null
    private var config: ReplacementOptionConfig? = null

    fun setData(storeId: String, item: ReplacementListItem, replacements: ArrayList<Product>, fromCheckout: Boolean, order: Order?,
                fromOrder: Boolean, config: ReplacementOptionConfig?, source: ReplacementSource, remaining: Int?) {
        this.item = item
        this.config = config
        item.product.replacementSource = source
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val options = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val product = item?.product ?: return options
        listOfNotNull(config?.findBestMatch, config?.doNotReplace, config?.pickReplacement).filter { it.isActive }.forEach { option ->
            options.addView(RadioButton(requireContext()).apply {
                text = option.title
                isChecked = option.title == product.replacementOption
                setOnClickListener {
                    product.replacementOption = option.title.orEmpty()
                    dismiss()
                }
            })
        }
        return options
    }
}
