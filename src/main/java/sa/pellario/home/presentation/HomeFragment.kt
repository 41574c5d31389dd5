package sa.pellario.home.presentation

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.norlaria.nanamarket.R
import kotlinx.coroutines.launch
import permissions.LocationPermissionHelper
import r8.FragmentHomeBinding
import sa.pellario.home.domain.entities.ActiveOrderEntity
import sa.pellario.home.domain.entities.BannerEntity
import sa.pellario.home.domain.entities.BannersComponent
import sa.pellario.home.domain.entities.BusinessSectorComponent
import sa.pellario.home.domain.entities.BusinessSectorEntity
import sa.pellario.home.domain.entities.BusinessSectorsListComponent
import sa.pellario.home.domain.entities.DarkStoreComponent
import sa.pellario.home.domain.entities.HighlightedBusinessSectorsListComponent
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.presentation.adapters.HomeAdapter
import sa.pellario.home.presentation.storeList.StoresListData
import com.norlaria.nanamarket.product.model.Product
import sa.pellario.store.domain.entity.StoreBrandEntity
import sa.pellario.store.domain.entity.StoreCategoryEntity
import sa.pellario.store.presentation.StoreActivity
import storemapping.StoreMapper
import y8.DeepLinkType

/**
 * The start screen: the stores that deliver to the active address with the home's banners and
 * business sectors, the active order card and the address it delivers to, the loyalty balance, the
 * unread newsfeed count and the help center; what its view model asks it to show once (toasts,
 * dialogs, links). Stores, categories, orders and links open through the host's link handling; a
 * store picked in a sheet opens on the store page.
 */
class HomeFragment : Fragment() {

    /**
     * Created lazily on first access, from providers that are each given this fragment.
     */
    private val viewModel: HomeViewModel by createViewModelLazy(
        HomeViewModel::class,
        ViewModelStoreProvider(this),
        CreationExtrasProvider(null, this),
        ViewModelFactoryProvider(this)
    )
    /**
     * Set in onCreateView and cleared in onDestroyView; code that can run without a view returns
     * when it is null.
     */
    private var binding: FragmentHomeBinding? = null
    /**
     * Shares the binding's lifetime; render's submitList callback and refreshVisibleItems reach
     * the list only through these fields.
     */
    private var adapter: HomeAdapter? = null
    /**
     * True only after a stop that was not a configuration change; onStart reads it and resets it.
     */
    private var wentToBackground = false
    /**
     * The sector the home was opened for; it stays set until a rendered list contains that sector.
     */
    private var pendingSectorId: String? = null
    /**
     * The stores a deep link brought; onViewCreated navigates to them once and then clears this
     * field.
     */
    private var pendingStores: StoresListData? = null
    /**
     * Registered as a field initializer, because activity-result launchers must be registered
     * before the fragment is started. A grant sends Permission(), a denial sends Selected.
     */
    private val locationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        viewModel.send(if (granted) HomeMessage.Permission() else HomeMessage.Selected)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation, so a recreated fragment does not open the sector or the stores
        // sheet again.
        if (savedInstanceState == null) {
            pendingSectorId = arguments?.getString("BUSINESS_SECTOR")
            @Suppress("DEPRECATION")
            pendingStores = arguments?.getParcelable("STORES_DEEPLINK_RESPONSE")
        }
    }

    /**
     * attachToParent is false because the fragment container attaches the root itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentHomeBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // Runs on the view's lifecycle scope, so the adapter's work stops with the view. Every
        // click ref gets this fragment and calls back into its companion functions.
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
        // The spinner this starts is stopped in render once loading is false.
        binding.swipeRefresh.setOnRefreshListener { viewModel.send(HomeMessage.PullToRefresh) }
        binding.header.ivProfile.setOnClickListener { findNavController().navigate(R.id.profileSettingFragment) }
        binding.locationView.positiveActionClickListener = { problem ->
            val address = viewModel.uiState.value.address
            // Where no store delivers, the action is the vote for service at the address.
            if (problem is HomeLocationState.OutOfServiceState && address?.latitude != null && address.longitude != null) {
                // A missing accuracy is sent as 0.0; an accuracy of 25 is sent as 25.0.
                viewModel.send(HomeMessage.ToastMessage(address.latitude, address.longitude, (address.accuracy ?: 0).toDouble()))
            } else {
                // Every other problem, and an out-of-service address without coordinates, retries
                // with a full refresh.
                viewModel.send(HomeMessage.PullToRefresh)
            }
        }
        binding.header.btnHelp.setOnClickListener { openHelpCenter() }
        binding.header.tvLoyaltyPoints.setOnClickListener { LoyaltyPointsNavigation(this)() }

        // Sent only on first creation, in this order, so a view recreated from saved state does
        // not send them again.
        if (savedInstanceState == null) {
            viewModel.send(HomeMessage.Startup)
            viewModel.send(HomeMessage.Refresh)
            viewModel.send(HomeMessage.DialogMessage)
            // With the permission already given, the location updates check the distance.
            if (!LocationPermissionHelper.hasLocationPermission(requireContext())) locationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        // A store picked in one of the home's sheets comes back through this screen's saved state.
        val picked = findNavController().currentBackStackEntry?.savedStateHandle
        // The entry is removed after opening (see openPickedStore), so the same pick is not opened
        // again when the observer is re-attached.
        picked?.getLiveData<StoreComponentEntity>("STORE_KEY")
            ?.observe(viewLifecycleOwner) { store -> store?.let { openPickedStore(it, picked) } }

        // A deep link's stores open in the store list sheet over the home.
        pendingStores?.let { findNavController().navigate(R.id.storeListSheet, bundleOf("storeList" to it)) }
        // onViewCreated runs again when the view returns from the back stack without onCreate
        // running, so clearing this field keeps the sheet from reopening.
        pendingStores = null

        // repeatOnLifecycle stops collecting when the view is stopped and starts again on start,
        // and the state flow gives its latest value at once.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(::render)
            }
        }
        // Effects are collected in their own coroutine, so collecting them does not wait on the
        // state collector.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.effects.collect(::show)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Only after a real trip to the background: the flag stays false across a rotation.
        if (wentToBackground) viewModel.send(HomeMessage.Resumed)
        wentToBackground = false
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, the first one included.
        viewModel.send(HomeMessage.Fetch)
    }

    override fun onStop() {
        super.onStop()
        // isChangingConfigurations is true during a rotation, so a rotation does not count as
        // going to the background.
        wentToBackground = !requireActivity().isChangingConfigurations
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view on the back stack, so it drops its references to the
        // view here.
        binding = null
        adapter = null
    }

    private fun render(state: HomeUiState) {
        val binding = binding ?: return
        // The first non-null of these is shown: addressText, then the address title, then its
        // location.
        binding.header.tvAddress.text = state.addressText ?: state.address?.let { it.title ?: it.location }
        binding.header.tvLoyaltyPoints.visibility = if (state.balance != null) View.VISIBLE else View.GONE
        state.balance?.let { binding.header.tvLoyaltyPoints.text = getString(R.string.loyalty_points_balance, it.points) }
        // Expiry shows only for a positive count; expiringPoints 0 hides the line.
        val expiring = state.balance?.takeIf { it.expiringPoints > 0 }
        binding.header.tvPointsExpiry.visibility = if (expiring != null) View.VISIBLE else View.GONE
        expiring?.let { binding.header.tvPointsExpiry.text = getString(R.string.loyalty_points_expiring, it.expiringPoints, it.expiringOn) }
        // The count arrives as a String, so "0" is compared as text and hides the badge.
        val unread = state.unreadNewsfeed?.takeIf { it != "0" }
        binding.header.tvNewsfeedCount.visibility = if (unread != null) View.VISIBLE else View.GONE
        unread?.let { binding.header.tvNewsfeedCount.text = getString(R.string.unread_news, it) }
        // The full-screen progress shows only while loading with nothing on screen; otherwise the
        // swipe indicator shows the load.
        binding.progress.visibility = if (state.loading && state.components.isEmpty()) View.VISIBLE else View.GONE
        // Only ever stops the swipe indicator; starting it is left to the swipe gesture.
        if (!state.loading) binding.swipeRefresh.isRefreshing = false
        val problem = state.locationState
        // A null problem hides the view; a non-null one is passed to setState.
        if (problem != null) binding.locationView.setState(problem) else binding.locationView.visibility = View.GONE
        // A list at its top stays there: an active order that comes after the stores shows above them, not out of view.
        val atTop = !binding.rvHome.canScrollVertically(-1)
        // The callback runs after the diff is applied, possibly after the view is gone, so it
        // reads this.binding again. It then asks for the time slots of whatever is now visible.
        adapter?.submitList(state.components) {
            if (atTop) this.binding?.rvHome?.scrollToPosition(0)
            refreshVisibleItems()
        }
        // Tried on every render until the sector appears.
        openPendingSector(state)
    }

    /** A store picked in one of the home's sheets opens on the store page, on what the sheet was opened for. */
    private fun openPickedStore(store: StoreComponentEntity, picked: SavedStateHandle) {
        // Without an active address, nothing opens.
        val address = viewModel.uiState.value.address ?: return
        // Each extra is removed as it is read, so values from one pick do not carry over to the
        // next.
        StoreActivity.launch(
            requireContext(), StoreMapper().toStoreEntity(store.store), address,
            categoryId = picked.remove<String>("CATEGORY_STORE_KEY"),
            subCategoryId = picked.remove<String>("SUBCATEGORY_STORE_KEY"),
            viewedFrom = picked.remove<String>("VIEWED_FROM_KEY"),
            product = picked.remove<Product>("PRODUCT_STORE_KEY"),
            brandEntity = picked.remove<StoreBrandEntity>("BRAND_STORE_KEY"),
            deepLink = picked.remove<String>("DEEPLINK_KEY")
        )
        // Removed last, after the store page is launched.
        picked.remove<StoreComponentEntity>("STORE_KEY")
    }

    /** What the view model asks the screen to show or open once. */
    private fun show(effect: HomeEffect) {
        // Effects without a branch here are ignored.
        when (effect) {
            is HomeEffect.LocationCheckResult.SingleStoreFound -> pushStore(this, effect.store)
            is HomeEffect.NavigateTo -> openUrl(effect.link)
            is HomeEffect.Toast -> toast(effect.text)
            is HomeEffect.VoteResult.Success -> toast(getString(R.string.vote_sent))
            is HomeEffect.VoteResult.Failure -> toast(effect.message)
            is HomeEffect.Result.Success -> effect.orders.first().let { order ->
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.rate_order_title, order.storeName.orEmpty()))
                    .setPositiveButton(R.string.rate_order) { _, _ ->
                        openLink("action" to DeepLinkType.Rate.action, "orderId" to order.id)
                    }
                    .setNegativeButton(R.string.later, null)
                    .show()
            }
            // Accepting sends FeedbackFilter to the view model; declining just closes the dialog.
            HomeEffect.Dialog.RateApp -> AlertDialog.Builder(requireContext())
                .setTitle(R.string.rate_app_title)
                .setPositiveButton(R.string.rate_app) { _, _ -> viewModel.send(HomeMessage.FeedbackFilter) }
                .setNegativeButton(R.string.later, null)
                .show()
            // The title names the active address by title, then by location, then with an empty
            // string.
            HomeEffect.Location.PermissionGranted -> {
                val address = viewModel.uiState.value.address
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.far_from_address, address?.title ?: address?.location.orEmpty()))
                    .setPositiveButton(R.string.use_current_location) { _, _ ->
                        viewModel.lastLocation?.let { viewModel.send(HomeMessage.SetLocation(it)) }
                    }
                    .setNegativeButton(R.string.keep_address) { _, _ -> viewModel.send(HomeMessage.Idle) }
                    .show()
            }
            else -> Unit
        }
    }

    /**
     * Shown with LENGTH_LONG.
     */
    private fun toast(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()

    /** The app's own links open through the host; others (the store listing) in their app. */
    private fun openUrl(link: String) {
        // With the scheme "nana", nothing happens if the activity is not a LinkOpenListener. Any
        // other scheme, such as https, goes to whichever app handles ACTION_VIEW.
        if (Uri.parse(link).scheme == "nana") (activity as? LinkOpenListener)?.onLinkOpened(link)
        else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    /** The help center: with an order on its way, a section cancels it; the other opens the support chat. */
    private fun openHelpCenter() {
        // The order card is an item in the list components, so the order is found there.
        val order = viewModel.uiState.value.components.filterIsInstance<ActiveOrderEntity>().firstOrNull()
        if (order == null) {
            // With no order, a NavigationMessage without a link is sent for the support chat.
            viewModel.send(HomeMessage.NavigationMessage())
            return
        }
        // Item 0 is the cancel section and item 1 is support; which holds that index.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.help_center)
            .setItems(arrayOf(getString(R.string.cancel_order_section, order.storeName), getString(R.string.contact_support_section))) { _, which ->
                viewModel.send(if (which == 0) HomeMessage.HelpCenterSectionClicked(order.id) else HomeMessage.NavigationMessage())
            }
            .show()
    }

    /** The business sector the home was opened for, once the list holds it. */
    private fun openPendingSector(state: HomeUiState) {
        // Nothing is pending once the sector has opened or when the home was not opened for a
        // sector.
        val id = pendingSectorId ?: return
        // Searches highlighted lists, plain lists and single sector items, and takes the first
        // sector with a matching id.
        val sector = state.components.flatMap {
            when (it) {
                is HighlightedBusinessSectorsListComponent -> it.businessSectors
                is BusinessSectorsListComponent -> it.businessSectors
                is BusinessSectorComponent -> listOf(it.businessSector)
                else -> emptyList()
            }
        }.firstOrNull { it.id == id } ?: return
        // Cleared before navigating, so later renders do not open the sheet again.
        pendingSectorId = null
        pushBusinessSector(this, sector)
    }

    /** Asks for the time slots of the stores in every list item now on screen. */
    fun refreshVisibleItems() {
        // Does nothing without a view or with a layout manager that is not linear.
        val layoutManager = binding?.rvHome?.layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        // The first visible position is -1 when no item is on screen.
        if (first < 0) return
        // The range includes both ends: first 2 and last 4 send 2, 3 and 4.
        for (index in first..layoutManager.findLastVisibleItemPosition()) {
            viewModel.send(HomeMessage.SectorSelected(index))
        }
    }

    /**
     * A banner's container is the first BannersComponent whose list contains it by equality; the
     * result is null when none holds it.
     */
    private fun containerOf(banner: BannerEntity) = viewModel.uiState.value.components.filterIsInstance<BannersComponent>()
        .map { it.bannersContainer }.firstOrNull { banner in it.banners }

    private fun openLink(vararg params: Pair<String, String?>) {
        val link = Uri.Builder().scheme("nana").authority("home").apply {
            params.forEach { (name, value) -> if (value != null) appendQueryParameter(name, value) }
        }.build()
        (activity as? LinkOpenListener)?.onLinkOpened(link.toString())
    }

    /**
     * The click refs call these functions with the fragment they were given.
     */
    companion object {
        fun getViewModelOf(fragment: HomeFragment): HomeViewModel = fragment.viewModel

        /**
         * The store is identified only by its id.
         */
        fun pushStore(fragment: HomeFragment, store: StoreComponentEntity) =
            fragment.openLink("action" to DeepLinkType.Store.action, "store" to store.store.storeId)

        fun pushDarkStore(fragment: HomeFragment, darkStore: DarkStoreComponent) =
            pushStore(fragment, darkStore.darkStore)

        /** Categories are listed only on the dark store's card, so the category opens in that store. */
        fun pushCategory(fragment: HomeFragment, position: Int, categories: List<StoreCategoryEntity>) {
            // Uses the first dark store card in the list. Without one, store_id is omitted, and a
            // position outside categories omits cat.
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
            // Runs on the fragment's scope, not the view's. A null or blank deep link runs only
            // the click handler, while any other is sent to the view model to open.
            fragment.lifecycleScope.launch { bannerClickSuspend(banner, fragment, fragment.containerOf(banner), position) }
            banner.deepLink?.takeIf { it.isNotBlank() }?.let { fragment.viewModel.send(HomeMessage.NavigationMessage(it)) }
        }

        fun pushBannerAction(fragment: HomeFragment, banner: BannerEntity, position: Int, manual: Boolean) {
            // manual is passed on unchanged with the banner, its container and its position.
            fragment.lifecycleScope.launch { bannerViewedSuspend(banner, fragment, fragment.containerOf(banner), position, manual) }
        }

        fun pushBusinessSector(fragment: HomeFragment, sector: BusinessSectorEntity) {
            // The sheet gets the sector in the Bundle built by toBundle, which
            // FilterBusinessSectorArgs.fromBundle reads back.
            fragment.findNavController().navigate(
                R.id.filterBusinessSectorDialogFragment,
                FilterBusinessSectorArgs(sector).toBundle()
            )
        }
    }
}
