package sa.pellario.home.presentation

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.norlaria.nanamarket.R
import kotlinx.coroutines.launch
import r8.FragmentHomeBinding
import sa.pellario.home.domain.entities.ActiveOrderEntity
import sa.pellario.home.domain.entities.BannerEntity
import sa.pellario.home.domain.entities.BusinessSectorComponent
import sa.pellario.home.domain.entities.BusinessSectorEntity
import sa.pellario.home.domain.entities.BusinessSectorsListComponent
import sa.pellario.home.domain.entities.DarkStoreComponent
import sa.pellario.home.domain.entities.HighlightedBusinessSectorsListComponent
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.presentation.adapters.HomeAdapter
import sa.pellario.home.presentation.storeList.StoresListData
import sa.pellario.store.domain.entity.StoreCategoryEntity
import y8.DeepLinkType

/**
 * The start screen: the stores that deliver to the active address with the home's banners and
 * business sectors, the active order card and the address it delivers to. Stores, categories and
 * orders open through the host's link handling.
 */
class HomeFragment : Fragment() {

    private val viewModel: HomeViewModel by createViewModelLazy(
        HomeViewModel::class,
        ViewModelStoreProvider(this),
        CreationExtrasProvider(null, this),
        ViewModelFactoryProvider(this)
    )
    private var binding: FragmentHomeBinding? = null
    private var adapter: HomeAdapter? = null
    private var wentToBackground = false
    private var pendingSectorId: String? = null
    private var pendingStores: StoresListData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            pendingSectorId = arguments?.getString("BUSINESS_SECTOR")
            @Suppress("DEPRECATION")
            pendingStores = arguments?.getParcelable("STORES_DEEPLINK_RESPONSE")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentHomeBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        val adapter = HomeAdapter(
            viewLifecycleOwner.lifecycleScope,
            ActiveOrderClickRef(this),
            BannerClickRef(this),
            BannerViewedRef(this),
            DarkStoreClickRef(this),
            CategoryClickRef(this),
            BusinessSectorClickRef(this),
            StoreItemClickRef(this)
        ).also { adapter = it }
        binding.rvHome.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHome.adapter = adapter
        binding.rvHome.addOnScrollListener(RecyclerScrollListener(this))
        binding.swipeRefresh.setOnRefreshListener { viewModel.send(HomeMessage.PullToRefresh) }
        binding.header.ivProfile.setOnClickListener { findNavController().navigate(R.id.profileSettingFragment) }
        binding.locationView.positiveActionClickListener = { viewModel.send(HomeMessage.PullToRefresh) }

        // A store picked in one of the home's sheets comes back through this screen's saved state.
        findNavController().currentBackStackEntry?.savedStateHandle
            ?.getLiveData<StoreComponentEntity>("STORE_KEY")
            ?.observe(viewLifecycleOwner) { store -> store?.let { pushStore(this, it) } }

        // A deep link's stores open in the store list sheet over the home.
        pendingStores?.let { findNavController().navigate(R.id.storeListSheet, bundleOf("storeList" to it)) }
        pendingStores = null

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(::render)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (wentToBackground) viewModel.send(HomeMessage.Resumed)
        wentToBackground = false
    }

    override fun onResume() {
        super.onResume()
        viewModel.send(HomeMessage.Fetch)
    }

    override fun onStop() {
        super.onStop()
        wentToBackground = !requireActivity().isChangingConfigurations
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        adapter = null
    }

    private fun render(state: HomeUiState) {
        val binding = binding ?: return
        binding.header.tvAddress.text = state.address?.let { it.title ?: it.location }
        binding.progress.visibility = if (state.loading && state.components.isEmpty()) View.VISIBLE else View.GONE
        if (!state.loading) binding.swipeRefresh.isRefreshing = false
        val problem = state.locationState
        if (problem != null) binding.locationView.setState(problem) else binding.locationView.visibility = View.GONE
        adapter?.submitList(state.components) { refreshVisibleItems() }
        openPendingSector(state)
    }

    /** The business sector the home was opened for, once the list holds it. */
    private fun openPendingSector(state: HomeUiState) {
        val id = pendingSectorId ?: return
        val sector = state.components.flatMap {
            when (it) {
                is HighlightedBusinessSectorsListComponent -> it.businessSectors
                is BusinessSectorsListComponent -> it.businessSectors
                is BusinessSectorComponent -> listOf(it.businessSector)
                else -> emptyList()
            }
        }.firstOrNull { it.id == id } ?: return
        pendingSectorId = null
        pushBusinessSector(this, sector)
    }

    /** Asks for the time slots of the stores in every list item now on screen. */
    fun refreshVisibleItems() {
        val layoutManager = binding?.rvHome?.layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        if (first < 0) return
        for (index in first..layoutManager.findLastVisibleItemPosition()) {
            viewModel.send(HomeMessage.SectorSelected(index))
        }
    }

    private fun openLink(vararg params: Pair<String, String?>) {
        val link = Uri.Builder().scheme("nana").authority("home").apply {
            params.forEach { (name, value) -> if (value != null) appendQueryParameter(name, value) }
        }.build()
        (activity as? LinkOpenListener)?.onLinkOpened(link.toString())
    }

    companion object {
        fun getViewModelOf(fragment: HomeFragment): HomeViewModel = fragment.viewModel

        fun pushStore(fragment: HomeFragment, store: StoreComponentEntity) =
            fragment.openLink("action" to DeepLinkType.Store.action, "store" to store.store.storeId)

        fun pushDarkStore(fragment: HomeFragment, darkStore: DarkStoreComponent) =
            pushStore(fragment, darkStore.darkStore)

        /** Categories are listed only on the dark store's card, so the category opens in that store. */
        fun pushCategory(fragment: HomeFragment, position: Int, categories: List<StoreCategoryEntity>) {
            val darkStore = fragment.viewModel.uiState.value.components.filterIsInstance<DarkStoreComponent>().firstOrNull()
            fragment.openLink(
                "action" to DeepLinkType.Category.action,
                "cat" to categories.getOrNull(position)?.id,
                "store_id" to darkStore?.darkStore?.store?.storeId
            )
        }

        fun pushActiveOrder(fragment: HomeFragment, order: ActiveOrderEntity) =
            fragment.openLink("action" to DeepLinkType.Orders.action, "orderId" to order.id)

        fun pushBanner(fragment: HomeFragment, banner: BannerEntity, position: Int) {
            banner.deepLink?.takeIf { it.isNotBlank() }?.let { (fragment.activity as? LinkOpenListener)?.onLinkOpened(it) }
        }

        fun pushBannerAction(fragment: HomeFragment, banner: BannerEntity, position: Int, manual: Boolean) {
            logging.Logger.log("Banner ${banner.id} viewed at $position${if (manual) " by hand" else ""}")
        }

        fun pushBusinessSector(fragment: HomeFragment, sector: BusinessSectorEntity) {
            fragment.findNavController().navigate(
                R.id.filterBusinessSectorDialogFragment,
                FilterBusinessSectorArgs(sector).toBundle()
            )
        }
    }
}
