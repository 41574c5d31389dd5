/*
 * Shows the stores of one business sector from the navigation arguments in a full-height bottom
 * sheet. On view creation it sends a sector analytics event, gives the sector's stores to the
 * activity-scoped StoreListVM and collects that model's store flow into the list adapter. Each
 * scroll asks the model for time slots of every visible position. Tapping a store hands it and its
 * origin to the previous back stack entry's saved state, then dismisses the sheet, which also
 * closes when dragged down to collapsed.
 */
package sa.pellario.home.presentation

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norlaria.nanamarket.R
import r8.FragmentFilterBusinessSectorDialogBinding
import analytics.AddressAnalytics
import dagger.hilt.android.AndroidEntryPoint
import extensions.onClick
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import sa.pellario.home.domain.entities.BusinessSectorEntity
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.presentation.storeList.StoreListAdapter
import sa.pellario.home.presentation.storeList.StoreListVM

@AndroidEntryPoint(DialogFragment::class)
class FilterBusinessSectorDialogFragment : Hilt_FilterBusinessSectorDialogFragment() {

    /**
     * Lazy, so the arguments bundle is read only on first use, after the fragment has been created
     * with its arguments.
     */
    private val args by lazy { FilterBusinessSectorArgs.fromBundle(requireArguments()) }
    private val sector by lazy { args.sector }
    /**
     * Scoped to the hosting activity, so this model is shared with that activity's other fragments
     * and outlives this dialog.
     */
    private val storeViewModel: StoreListVM by activityViewModels()
    /**
     * Non-null only between onCreateView and onDestroyView; requireBinding throws outside that
     * window.
     */
    private var binding: FragmentFilterBusinessSectorDialogBinding? = null
    private val adapter = StoreListAdapter(::onStoreItemClickListener)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            // The sheet view exists only once the dialog is shown, so its height and state are set
            // here.
            setOnShowListener { dialog ->
                val bottomSheet =
                    (dialog as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
                bottomSheet?.let {
                    val behavior = BottomSheetBehavior.from(it)
                    matchSheetHeight(it)
                    // The sheet starts expanded, so reaching the collapsed state means the user
                    // dragged it down, which dismisses the dialog.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            if (newState == BottomSheetBehavior.STATE_COLLAPSED) this@FilterBusinessSectorDialogFragment.dismiss()
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                    })
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFilterBusinessSectorDialogBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // When the sector has no stores list, the model is left with whatever list it already
        // holds.
        sector.stores?.run { storeViewModel.setStores(this) }

        // Tied to the view lifecycle, so collection stops when the view is destroyed and binding
        // is cleared.
        viewLifecycleOwner.lifecycleScope.launch {
            storeViewModel.stores.collect { submitList(it) }
        }

        requireBinding().rvStores.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                trackVisibleItems()
            }
        })
    }

    fun trackVisibleItems() {
        // With an empty list the layout manager reports -1 for both positions, which would
        // otherwise request position -1.
        if(storeViewModel.stores.value.isEmpty()) return
        val firstVisibleIndex = (requireBinding().rvStores.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastVisibleIndex = (requireBinding().rvStores.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        (firstVisibleIndex..lastVisibleIndex).forEach { pos ->
            storeViewModel.loadTimeSlot(pos)
        }
    }

    private fun requireBinding(): FragmentFilterBusinessSectorDialogBinding {
        return binding!!
    }

    private fun setupViews() {
        requireBinding().apply {
            // Reads the lazy sector once for the block below.
            val sector = sector
            sector.trackSector()
            tvTitle.text = sector.title
            btnClose.onClick {
                dismiss()
            }

            // No item animator, so list updates redraw rows without animated transitions.
            rvStores.itemAnimator = null
            rvStores.adapter = adapter
        }
    }

    private fun BusinessSectorEntity.trackSector() {
        // One object with id and name per store; a null stores list yields an empty array.
        AddressAnalytics.getInstance().trackStores(this.id, JSONArray().apply { this@trackSector.stores?.forEach { put(JSONObject(mapOf("id" to it.store.storeId, "name" to it.store.name))) } })
    }

    private fun matchSheetHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        // Makes the sheet as tall as its parent, so the expanded state covers the whole window.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    private fun onStoreItemClickListener(store: StoreComponentEntity) {
        findNavController().run {
            // If no previous entry exists, nothing is handed back, but the dialog is still
            // dismissed.
            previousBackStackEntry?.savedStateHandle?.apply {
                set("VIEWED_FROM_KEY", ViewedFrom.Filter.businessSectorFilter())
                set("STORE_KEY", store)
            }
            dismiss()
        }

    }

    private fun submitList(list: List<StoreComponentEntity>) {
        adapter.submitList(list)
    }
}
