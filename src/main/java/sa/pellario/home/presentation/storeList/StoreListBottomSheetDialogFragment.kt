/*
 * A bottom sheet dialog lists the stores carried in its navigation args and hands the chosen store
 * back to the previous screen. onCreate wraps each store in a StoreComponentEntity and gives the
 * list to the view model. onViewCreated feeds the view model's stores flow into the adapter, and
 * each scroll asks the view model to load time slots for the visible rows. When the adapter
 * reports a pick, the result keys written to the previous back stack entry depend on the action
 * type in the args, and then the sheet closes.
 */
package sa.pellario.home.presentation.storeList

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norlaria.nanamarket.product.model.Product
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import r8.FragmentStoreListDialogBinding
import kotlinx.coroutines.launch
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.presentation.ViewedFrom
import sa.pellario.store.domain.entity.StoreBrandEntity
import base.BaseBottomSheetFragment
import sheets.StoreListSheetArgs

class StoreListBottomSheetDialogFragment : BaseBottomSheetFragment() {
    private lateinit var binding: FragmentStoreListDialogBinding
    private val args: StoreListSheetArgs by navArgs()
    private val adapter: StoreListAdapter = StoreListAdapter(::onStoreItemClickListener)
    /**
     * The fragment casts itself to ViewModelStoreOwner, so the view model below is scoped to this
     * sheet rather than to an activity or a graph.
     */
    private val owner by lazy(LazyThreadSafetyMode.NONE) { this as ViewModelStoreOwner }
    /**
     * The store, creation extras and factory all come from the owner, which is this fragment. The
     * fragment's own default factory is used only if the owner does not provide one.
     */
    private val viewModel: StoreListVM by createViewModelLazy(
        StoreListVM::class,
        { owner.viewModelStore},
        {
            val extrasOwner = owner as? HasDefaultViewModelProviderFactory
            extrasOwner?.defaultViewModelCreationExtras ?: CreationExtras.Empty
        },
        {
            val factoryProducerOwner = owner as? HasDefaultViewModelProviderFactory
            factoryProducerOwner?.defaultViewModelProviderFactory ?: defaultViewModelProviderFactory
        }
    )

    /**
     * The changed params are assigned back to the view so the new height takes effect.
     */
    private fun matchParentHeight(bottomSheet: View) {
        val layoutParams = bottomSheet.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheet.layoutParams = layoutParams
    }

    // Hands the selection back to the previous destination before closing the sheet
    private fun <T> setResultAndDismiss(
        store: StoreComponentEntity,
        vararg data: Pair<String, T>
    ) {
        // If there is no previous entry, nothing is written, but the sheet is still dismissed.
        val navBackStackEntry = findNavController().previousBackStackEntry
        navBackStackEntry?.savedStateHandle?.run {
            // Caller pairs are written first and the fixed keys after, so a caller pair named
            // VIEWED_FROM_KEY or STORE_KEY would be overwritten.
            data.forEach { (key, value) ->
                set(key, value)
            }
            set("VIEWED_FROM_KEY", ViewedFrom.StoreList.value)
            set("STORE_KEY", store)
        }
        dismiss()
    }

    private fun expandBottomSheet(dialogInterface: DialogInterface) {
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        val bottomSheet: View? =
            bottomSheetDialog.findViewById(com.norlaria.nanamarket.R.id.design_bottom_sheet)
        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            matchParentHeight(bottomSheet)
            // The peek height is half the screen height. For example, 2000 px tall gives a peek of
            // 1000 px.
            val peekHeight = (resources.displayMetrics.heightPixels * 0.50f).toInt()
            behavior.peekHeight = peekHeight
            // The sheet fills the parent but opens half expanded, so the user drags it up to see
            // the full list.
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        }
    }

    private fun onStoreItemClickListener(store: StoreComponentEntity) {
        val actionType = args.storeList.action

        // A null action matches no result branch, so the click does nothing and the sheet stays
        // open.
        when (actionType) {
            is StoreListActionType.Brand -> setResultAndDismiss(
                store,
                "BRAND_STORE_KEY" to StoreBrandEntity(
                    id = actionType.id,
                    title = args.storeList.title
                )
            )

            is StoreListActionType.Category -> setResultAndDismiss(
                store,
                "DEEPLINK_KEY" to actionType.deepLink,
                "CATEGORY_STORE_KEY" to actionType.id,
                "SUBCATEGORY_STORE_KEY" to actionType.subCategoryId
            )

            is StoreListActionType.Product -> {
                // A minimal Product is built from the action fields only. A null id becomes an
                // empty string, and available is fixed at 0.
                val product = Product()
                product.pro_id = actionType.id.orEmpty()
                product.grid_image = actionType.image
                product.title = actionType.name
                product.available = 0
                setResultAndDismiss(
                    store,
                    "DEEPLINK_KEY" to actionType.deepLink,
                    "PRODUCT_STORE_KEY" to product
                )
            }

            null -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val stores = args.storeList.stores.map { StoreComponentEntity(store = it) }
        viewModel.setStores(stores)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The show listener is needed because the bottom sheet view can only be resized and
        // expanded once the dialog is showing.
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.setOnShowListener {
            expandBottomSheet(it)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentStoreListDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.setTitle(args.storeList.title)
        binding.setSubtitle(args.storeList.subtitle)
        binding.storesRv.adapter = adapter
        binding.closeImg.setOnClickListener(::onCloseClicked)
        binding.storesRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                reportVisibleItems()
            }
        })
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed while
        // the view model keeps the list.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.stores.collect {
                adapter.submitList(it)
            }
        }
    }

    fun reportVisibleItems() {
        // This skips the lookup while no stores are loaded.
        if (viewModel.stores.value.isEmpty()) return
        val firstVisiblePosition = (binding.storesRv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastVisiblePosition = (binding.storesRv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        // The range is inclusive. For example, rows 2 to 5 visible triggers four loadTimeSlot
        // calls, for 2, 3, 4 and 5, and this repeats on every scroll callback.
        for (i in firstVisiblePosition..lastVisiblePosition) {
            viewModel.loadTimeSlot(i)
        }
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }
}
