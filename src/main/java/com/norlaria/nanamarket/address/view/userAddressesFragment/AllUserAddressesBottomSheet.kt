/*
 * Shows the user's saved addresses in a bottom sheet that can be picked from, edited or filled
 * from the device location. Arguments parsed in onViewCreated set the selection and add-new modes
 * and the checkout store, then the view model is observed and its results are routed through
 * AddressSheetNavigation. Location updates start only after a permission and location-settings
 * check, and each fix goes to the view model together with the address stored under the
 * current-location key. EventBus registration in onViewCreated is undone in onDestroyView, along
 * with the location updates.
 */
package com.norlaria.nanamarket.address.view.userAddressesFragment

import addressitems.LocationItemModel
import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.collection.ArrayMap
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import args.AddressSheetArgs
import base.AddressSheetNavigation
import base.BaseBottomSheetFragment
import r8.BottomSheetAllUserAddressesBinding as AddressSheetBinding
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.view.AddressAdapter
import com.norlaria.nanamarket.address.view.AddressListener
import com.norlaria.nanamarket.address.viewmodel.AddressesMainViewModel
import com.norlaria.nanamarket.nanalocation.NanaLocation
import com.norlaria.nanamarket.store.model.Store
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import utils.ActivationKeys
import events.EditAddressEvent
import events.FinishAddressEvent
import location.LocationCallback
import location.LocationProvider
import location.LocationRequest
import locationfactory.LocationProviderFactory
import locationstatus.LocationStatus
import logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.LocationPermissionHelper

class AllUserAddressesBottomSheet : BaseBottomSheetFragment() {
    lateinit var binding: AddressSheetBinding
    lateinit var addressAdapter: AddressAdapter
    /**
     * Keyed by address kind; the location callback reads the entry under
     * ActivationKeys.CURRENT_LOCATION. Assigned in onViewCreated, so nothing may read it before
     * the view exists.
     */
    lateinit var allAvailableAddresses: ArrayMap<String, Address>
    lateinit var actualUserAddresses: ArrayList<Address>
    var selectionEnabled: Boolean = false
        private set
    var showAddNew: Boolean = false
        private set
    var currentDialog: Dialog? = null
    var selectedStore: Store? = null
        private set
    /**
     * Sent with every permission request here and matched again in onRequestPermissionsResult;
     * both sides must use the same value.
     */
    private val permissionRequestCode = 34


    val addressesViewModel: AddressesMainViewModel by viewModels()

    private val locationProvider: LocationProvider by lazy {
        LocationProviderFactory.create(requireContext())
    }

    private val locationCallback: LocationCallback by lazy {
        // Skips null fixes and fixes that arrive in add-new mode; if no current-location entry
        // exists, an empty Address() is passed instead.
        object : LocationCallback {
            override fun onLocationChanged(location: NanaLocation?) {
                if (location != null && showAddNew.not()) {
                    addressesViewModel.onLocationSelected(location, allAvailableAddresses[ActivationKeys.CURRENT_LOCATION] ?: Address())
                }
            }
        }
    }
    val addressListener: AddressListener by lazy {
        object : AddressListener {
            override fun onAddressIdClicked(address: Address) {
                // Navigates only when the address has an id; an address without one is ignored.
                address.addressId?.let { AddressSheetNavigation.openAddress(this@AllUserAddressesBottomSheet, it) }
            }

            override fun editAddress(address: Address) {
                AddressSheetNavigation.openEditAddress(this@AllUserAddressesBottomSheet, address)
            }

            override fun onAddressChosen(address: Address) {
                // In checkout flow, the current-location address needs location permission
                if (addressesViewModel.isCheckoutFlow && !LocationPermissionHelper.hasLocationPermission(requireContext()) && address.kind == ActivationKeys.CURRENT_LOCATION) return
                addressesViewModel.onAddressSelected(address, selectedStore)
            }

            /**
             * With permission granted, the item at adapter position 0 shows a search-in-progress
             * state and the location flow starts. Without it, position 0 shows GPS-not-activated
             * and the system permission dialog opens with code 34.
             */
            override fun onGpsStatusChanged(model: LocationItemModel) {
                if (LocationPermissionHelper.hasLocationPermission(requireContext())) {
                    model.updateStatus(LocationStatus.ADDRESS_SEARCH_PROCESS)
                    addressAdapter.notifyItemChanged(0)
                    requestLocationPermission()
                } else {
                    model.updateStatus(LocationStatus.GPS_NOT_ACTIVATED)
                    addressAdapter.notifyItemChanged(0)
                    LocationPermissionHelper.requestLocationPermission(this@AllUserAddressesBottomSheet, permissionRequestCode)
                }
            }

            override fun getAddressTypeDetailedMessage(address: Address): String {
                return addressesViewModel.getAddressTypeDetailedMessage(address)
            }

            override fun getShowTitle(address: Address): String {
                return addressesViewModel.getShowTitle(address)
            }

            override fun getLocationText(address: Address): String {
                return addressesViewModel.getLocationText(address)
            }

            override fun isCompleteAddress(address: Address): Boolean {
                return addressesViewModel.isCompleteAddress(address)
            }
        }
    }

    /**
     * Missing keys fall back to false for both flags and null for the store id; the result is
     * never actually null here.
     */
    private fun parseArguments(args: Bundle): AddressSheetArgs? {
        return AddressSheetArgs(
            selectionMode = args.getBoolean(ActivationKeys.SELECTION_MODE, false),
            showAddNew = args.getBoolean(ActivationKeys.SHOW_ADD_NEW, false),
            checkoutStoreId = args.getString("CHECKOUT_STORE_ID")
        )
    }

    /**
     * Called once per onViewCreated; each stream is handed to a matching observer from
     * AddressSheetNavigation, with the fragment as lifecycle owner.
     */
    private fun observeViewModel() {
        addressesViewModel.getAddressList().observe(this, AddressSheetNavigation.addressListObserver(this))
        addressesViewModel.navigateBack.observe(this, AddressSheetNavigation.navigateBackObserver(this))
        addressesViewModel.addressResult.observe(this, AddressSheetNavigation.addressResultObserver(this))
        addressesViewModel.getLoadingLive().observe(this, AddressSheetNavigation.loadingObserver(this))
        addressesViewModel.getSelectedAddressLive().observe(this, AddressSheetNavigation.selectedAddressObserver(this))
        addressesViewModel.addressUpdateResult.observe(this, AddressSheetNavigation.addressUpdateResultObserver(this))
    }

    /**
     * Three outcomes: permission and location enabled start updates, permission without location
     * opens the settings screen, and no permission asks for it.
     */
    private fun requestLocationPermission() {
        if (LocationPermissionHelper.hasLocationPermission(requireContext())) {
            if (LocationPermissionHelper.isLocationEnabled(requireContext())) {
                requestLocationUpdates()
            } else {
                LocationPermissionHelper.openLocationSettings(requireContext())
            }
        } else {
            LocationPermissionHelper.requestLocationPermission(this, permissionRequestCode)
        }
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates() {
        // Either fine or coarse permission is enough; with neither, the method returns without
        // requesting anything.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) return
        // Both request values are 60000 * 60 = 3,600,000, and fixes are delivered on the main
        // looper, so the callback can touch the view model directly.
        locationProvider.requestLocationUpdates(LocationRequest(60000 * 60L, 60000 * 60L), locationCallback, Looper.getMainLooper())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog's system back goes through handleBackPress, so a sheet that cannot be
        // cancelled is not simply dismissed.
        val bottomSheetDialog: BottomSheetDialog = object : BottomSheetDialog(requireActivity(), theme) {
            override fun onBackPressed() {
                handleBackPress()
            }
        }
        bottomSheetDialog.behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // When fully expanded, the header is shown and the content takes the full
                    // screen height, e.g. 2400 px on a 2400 px display, scrolling beneath the app
                    // bar.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        binding.expandedHeader.visibility = View.VISIBLE
                        binding.contentContainer.apply {
                            layoutParams.height = resources.displayMetrics.heightPixels
                            (layoutParams as CoordinatorLayout.LayoutParams).behavior = AppBarLayout.ScrollingViewBehavior()
                            requestLayout()
                        }
                    }
                    else -> {
                        // In any other state the header is hidden and the scrolling behavior is
                        // removed, detaching the content from the app bar.
                        binding.expandedHeader.visibility = View.GONE
                        binding.contentContainer.apply {
                            (layoutParams as CoordinatorLayout.LayoutParams).behavior = null
                            requestLayout()
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // The sheet first peeks at half the screen height, e.g. 1200 px on a 2400 px display,
        // animating the change.
        bottomSheetDialog.behavior.setPeekHeight(resources.displayMetrics.heightPixels.div(2), true)

        return bottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = AddressSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated; EventBus rejects a second registration of
        // the same subscriber, so a recreated view needs this. Stopping updates here keeps fixes
        // from reaching a destroyed view.
        EventBus.getDefault().unregister(this@AllUserAddressesBottomSheet)
        locationProvider.removeLocationUpdates(locationCallback)
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionRequestCode -> {
                // Only the first grant result is checked; an empty array, as when the request is
                // interrupted, changes nothing.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (LocationPermissionHelper.isLocationEnabled(requireContext())) {
                        requestLocationUpdates()
                    } else {
                        LocationPermissionHelper.openLocationSettings(requireContext())
                    }
                }
            }
        }
    }

    override fun onResume() {
        Logger.log("onResume > true")
        super.onResume()
        // Reload addresses
        addressesViewModel.loadAddresses()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this@AllUserAddressesBottomSheet)
        // Cancelable is switched off only when there is no current selected address, so the user
        // cannot dismiss the sheet by tapping outside it.
        if (isNonCancelable()) {
            setCancelable(false)
        }
        allAvailableAddresses = ArrayMap()
        actualUserAddresses = ArrayList()
        arguments?.let { args ->
            parseArguments(args)?.let {
                selectionEnabled = it.selectionMode
                // The selection-mode flag also marks the view model as being in checkout flow,
                // which changes how a current-location choice is handled.
                addressesViewModel.isCheckoutFlow = it.selectionMode
                showAddNew = it.showAddNew
                addressesViewModel.setSelectionMode(it.showAddNew)
            }
        }
        binding.viewModel = addressesViewModel
        if(selectionEnabled){
            val gson = Gson()
            // The store arrives as a JSON string and is read only in selection mode; a missing
            // string gives a null store, which is then passed along with each chosen address.
            val store = GsonInstrumentation.fromJson(gson, arguments?.getString("SELECTED_STORE_CHECKOUT"), Store::class.java)
            selectedStore = store
        }

        // Retry reloads through the same view model call used on resume.
        requireView().findViewById<Button>(R.id.retryBtn).setOnClickListener {
            addressesViewModel.loadAddresses()
        }
        observeViewModel()
        binding.closeBtn.setOnClickListener {
            handleBackPress()
        }

    }


    /**
     * Shared by the close button and system back: a cancelable sheet just dismisses, otherwise
     * navigation decides how to leave without an address.
     */
    fun handleBackPress() {
        Logger.log("showActiveAddressDeleteAddress > onBackPressed")
        if (isNonCancelable().not()) {
            dismiss()
        } else {
            Logger.log("showActiveAddressDeleteAddress >")
            AddressSheetNavigation.handleBackWithoutAddress(this@AllUserAddressesBottomSheet)
        }
    }

    // Outside checkout, the sheet stays open until an address is selected
    private fun isNonCancelable(): Boolean {
        return selectionEnabled.not() && addressesViewModel.getCurrentSelectedAddress() == null
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditAddressEvent(editAddressEvent: EditAddressEvent) {
        TODO()
    }


    /**
     * Delivered on the main thread, so dismiss can be called directly when the finish event is
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishAddressEvent(finishAddressEvent: FinishAddressEvent) {
        dismiss()
    }

}
