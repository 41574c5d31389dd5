package com.norlaria.nanamarket.replacements.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.lists.data.model.ReplacementSource
import com.norlaria.nanamarket.order.Order
import com.norlaria.nanamarket.order.Orders
import com.norlaria.nanamarket.product.model.Product
import com.norlaria.nanamarket.replacements.viewModel.ReplacementsMainViewModel
import com.norlaria.nanamarket.store.model.ReplacementOptionConfig
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import r8.FragmentBottomSheetReplacmentsBinding
import replacement.ReplacementListItem
import replacement.ReplacementRepository
import viewmodel.ProductReplaceOptionViewModel

/**
 * Lets the user choose what happens to a product that is missing when the order is picked: not
 * replaced, the best match, or a product picked from those the store offers in its place.
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class ReplacementsBottomSheetFragment : Hilt_ReplacementsBottomSheetFragment() {

    @Inject
    lateinit var repository: ReplacementRepository

    private lateinit var binding: FragmentBottomSheetReplacmentsBinding
    private lateinit var viewModel: ReplacementsMainViewModel
    private var storeId: String? = null
    private lateinit var item: ReplacementListItem
    private var listId = 0L
    private var order: Orders? = null
    private var replaceMode = false
    private var config: ReplacementOptionConfig? = null
    private var source = ReplacementSource.DEFAULT

    /**
     * The product of a cart list (listId) or of an order; in replace mode the choice goes back to
     * the screen that opened the sheet (UpdateReplacementOptionEvent) instead of being kept here.
     */
    fun setup(
        storeId: String?,
        productItem: ReplacementListItem,
        listId: Long,
        isReviewOrder: Boolean,
        sharedOrder: Orders?,
        replaceMode: Boolean,
        replacementsConfig: ReplacementOptionConfig? = null,
        replacementSource: ReplacementSource = ReplacementSource.DEFAULT,
        pasProductPositionInList: Int? = null
    ) {
        this.storeId = storeId
        this.item = productItem
        this.listId = listId
        this.order = sharedOrder
        this.replaceMode = replaceMode
        this.config = replacementsConfig
        this.source = replacementSource
        productItem.product.replacementSource = replacementSource
    }

    /** The product details' form: a cart product, or an order's (fromOrder: the choice goes back to it). */
    fun setData(storeId: String, item: ReplacementListItem, replacements: ArrayList<Product>, fromCheckout: Boolean, order: Order?,
                fromOrder: Boolean, config: ReplacementOptionConfig?, source: ReplacementSource, remaining: Int?) {
        if (replacements.isNotEmpty()) item.products = replacements
        setup(storeId, item, 0L, fromCheckout, null, fromOrder, config, source, remaining)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // What setup gave is not saved, so a sheet the system recreates closes instead.
        if (!::item.isInitialized) return View(requireContext()).also { dismiss() }
        val context = requireContext().applicationContext
        viewModel = ViewModelProvider(this, viewModelFactory {
            initializer { ReplacementsMainViewModel(context, repository) }
        })[ReplacementsMainViewModel::class.java]
        binding = FragmentBottomSheetReplacmentsBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        binding.productTitle.text = item.product.title
        viewModel.productReplaceOptionViewModel = ProductReplaceOptionViewModel()
        viewModel.cacheTime = listId
        viewModel.init(item, replaceMode, order)
        // The product's own choice is the one marked, over the store's default
        config?.run { mapOf("Do not Replace" to doNotReplace, "Find best match" to findBestMatch, "Pick Replacement" to pickReplacement) }
            ?.get(item.optionName)?.let { chosen -> config?.setAllOptionUnSelected(); chosen.selected = true }
        viewModel.onConfigChanged(config)

        val adapter = OptionsAdapter()
        binding.replacementProducts.adapter = adapter
        viewModel.productList.observe(viewLifecycleOwner) { adapter.products = it }
        viewModel.optionsState.observe(viewLifecycleOwner) { adapter.products = it.products }
        viewModel.doneEvent.observe(viewLifecycleOwner) { if (it == true) dismiss() }
        if (!viewModel.hasSelectedProducts) viewModel.loadReplacementOptions(storeId.orEmpty(), item.product.pro_id)
        return binding.root
    }

    /** The products offered in place of this one; a tap picks one. */
    private inner class OptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var products: List<Product> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.replacement_product_quantity, parent, false)
        ) {}

        override fun getItemCount() = products.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val product = products[position]
            holder.itemView.findViewById<TextView>(R.id.replacement_title).text = product.title
            holder.itemView.setOnClickListener {
                viewModel.onClickPickReplacement(it)
                viewModel.onPickReplacement(item.apply {
                    replacementProduct = product
                    replacementQuantity = quantity.toDouble()
                })
            }
        }
    }
}
