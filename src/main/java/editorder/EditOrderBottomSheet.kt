/*
 * Shows the order's edit choices in a bottom sheet. onViewCreated reads the order from the
 * arguments, reports the opened section to the activity's OrderDetailsViewModel, then wires three
 * rows. One opens the order's product list, one opens time slots for the order's id and location,
 * and one reports the cancel choice and shows CancelOrderFragment. Each row closes the sheet after
 * acting.
 */
package editorder

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.cancelOrder.presentaion.CancelOrderFragment
import com.norlaria.nanamarket.order.OrderDetailsViewModel
import com.norlaria.nanamarket.order.Orders
import com.norlaria.nanamarket.order.ViewAllOrderProductsActivity
import com.norlaria.nanamarket.timeSlots.presentaion.TimeSlotsActivity
import utils.ActivationKeys

/** The order details' edit choices for the order (argument SHARED_ORDERS): its products, its time, cancelling it. */
class EditOrderBottomSheet : BottomSheetDialogFragment() {

    /**
     * Scoped to the host activity, so this sheet shares the view model with that activity and its
     * other fragments.
     */
    private val viewModel: OrderDetailsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.edit_order_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order must be in the arguments under SHARED_ORDERS, or the !! throws.
        val order = requireArguments().getParcelable<Orders>("SHARED_ORDERS")!!
        // Runs on every view creation, so a recreated view reports again.
        viewModel.onEditOrderSectionScreenLoaded(order)
        view.findViewById<View>(R.id.edit_order_items).setOnClickListener {
            startActivity(Intent(requireContext(), ViewAllOrderProductsActivity::class.java).putExtra("SHARED_ORDERS", order))
            dismiss()
        }
        view.findViewById<View>(R.id.edit_order_time).setOnClickListener {
            startActivity(
                Intent(requireContext(), TimeSlotsActivity::class.java)
                    .putExtra(ActivationKeys.ORDER_ID, order.orderId)
                    .putExtra(ActivationKeys.LATITUDE, order.latitude)
                    .putExtra(ActivationKeys.LONGITUDE, order.longitude)
            )
            dismiss()
        }
        view.findViewById<View>(R.id.edit_order_cancel).setOnClickListener {
            viewModel.onCancelOrderChoiceClicked(order)
            // Shown through the parent's fragment manager, so it stays up after this sheet is
            // dismissed.
            CancelOrderFragment.newInstance(order).show(parentFragmentManager, "CancelOrderFragment")
            dismiss()
        }
    }
}
