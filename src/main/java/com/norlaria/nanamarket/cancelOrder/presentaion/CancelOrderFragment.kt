/*
 * Reads the order from its arguments, tells the view model which order to cancel, and renders each
 * state the view model emits. Loading shows a spinner, the three error states show a message, and
 * Options fills the reasons list. Once cancelled, the host activity is called back and the sheet
 * is dismissed. The chosen reason lives in the fragment: the reasons list sets it, and it is sent
 * with the note when the cancel button is tapped.
 */
package com.norlaria.nanamarket.cancelOrder.presentaion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norlaria.nanamarket.order.OnOrderCancelledListener
import com.norlaria.nanamarket.order.Orders
import dagger.hilt.android.AndroidEntryPoint
import h8.CancelOption
import h8.OrderInfo
import k8.CancelOrderIntent
import k8.CancelOrderState
import kotlinx.coroutines.launch
import r8.CancelOrderFragmentBinding
import r8.ItemCancelOptionBinding

/**
 * The order details' cancel choice: the reasons from the backend, one to pick and a note, then
 * cancel; the screen that opened it (OnOrderCancelledListener) reloads the order.
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class CancelOrderFragment : Hilt_CancelOrderFragment() {

    private val viewModel: CancelOrderViewModel by viewModels()
    private lateinit var binding: CancelOrderFragmentBinding
    private lateinit var order: Orders
    /**
     * Null until a reason row is tapped; the adapter compares it with each option id to check one
     * row.
     */
    private var selectedReason: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CancelOrderFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Requires newInstance to have been used: missing arguments or a missing order throw here.
        order = requireArguments().getParcelable("SHARED_ORDERS")!!
        viewModel.onCancelOrderSectionScreenLoaded(order)
        binding.cancelButton.setOnClickListener {
            viewModel.onCancelOrderButtonClicked(order)
            // If no reason was picked, null is sent as is; the note is the field's current text,
            // possibly empty.
            viewModel.sendIntent(CancelOrderIntent.Cancel(selectedReason, binding.cancelNote.text.toString()))
        }
        // Collection is scoped to the view's lifecycle, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.state.collect(::render) }
        viewModel.sendIntent(CancelOrderIntent.SetOrderInfo(OrderInfo(order.orderId)))
        viewModel.sendIntent(CancelOrderIntent.Load)
    }

    private fun render(state: CancelOrderState) {
        binding.cancelLoading.visibility = if (state is CancelOrderState.Loading) View.VISIBLE else View.GONE
        val message = when (state) {
            is CancelOrderState.OptionsError -> state.message
            is CancelOrderState.CancelFailed -> state.message
            is CancelOrderState.CancelError -> state.message
            else -> null
        }
        binding.cancelMessage.text = message
        // The message view is hidden whenever a state carries no message, so an old error clears
        // on the next state.
        binding.cancelMessage.visibility = if (message == null) View.GONE else View.VISIBLE
        when (state) {
            is CancelOrderState.Options -> binding.cancelOptions.adapter = OptionsAdapter(state.options)
            is CancelOrderState.Cancelled -> {
                (activity as? OnOrderCancelledListener)?.onOrderCancelled(order.orderId)
                // The host is told only if it implements OnOrderCancelledListener; the sheet
                // closes either way.
                dismiss()
            }
            else -> {}
        }
    }

    private inner class OptionsAdapter(private val options: List<CancelOption>) : RecyclerView.Adapter<OptionsAdapter.Holder>() {
        inner class Holder(val binding: ItemCancelOptionBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = options.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemCancelOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val option = options[position]
            holder.binding.cancelOption.text = option.title
            holder.binding.cancelOption.isChecked = option.id == selectedReason
            holder.binding.cancelOption.setOnClickListener {
                selectedReason = option.id
                viewModel.onCancelOrderOptionClicked(order, option.id)
                binding.cancelButton.isEnabled = true
                // Rebinds every row so the option checked before is unchecked, keeping a single
                // choice.
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * The order is stored under the key that onViewCreated reads back.
         */
        fun newInstance(order: Orders) = CancelOrderFragment().apply {
            arguments = Bundle().apply { putParcelable("SHARED_ORDERS", order) }
        }
    }
}
