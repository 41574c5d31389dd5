/*
 * Shows the user's saved addresses and forwards picks, edits and GPS-based current-location
 * lookups to AddressesMainViewModel, whose LiveData outputs drive the screen through observers
 * registered in observeViewModelData. Launch extras set checkout mode, whether selection is
 * allowed and, in checkout mode, the store chosen at checkout. The GPS row reacts through
 * addressListener: it sets a status on the view model and the row, then walks through enabling
 * location, requesting permission and starting hourly updates. Location fixes reach the view model
 * through locationCallback. EventBus events for a language change or finishing the flow recreate
 * or close the screen, so the activity is registered from onCreate until onDestroy.
 */
package com.norlaria.nanamarket.address.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.widget.Button
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.viewmodel.AddressesMainViewModel
import com.norlaria.nanamarket.nanalocation.NanaLocation
import com.norlaria.nanamarket.store.model.Store
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.ThreadMode
import r8.ActivityAllUserAddressesBinding
import permissions.LocationPermissionHelper as LocationPermissions
import locationstatus.LocationStatus as CheckoutConfig
import addressitems.LocationItemModel as LocationItem
import utils.ActivationKeys
import location.LocationCallback
import location.LocationProvider
import location.LocationRequest
import locationfactory.LocationProviderFactory
import events.AddItemEvent2
import events.EditAddressEvent
import events.FinishAddressEvent
import logging.Logger
import replacements.CloseReplacementsEvent

@AndroidEntryPoint(AppCompatActivity::class)
class AllUserAddressesActivity : Hilt_AllUserAddressesActivity()  {

    lateinit var binding: ActivityAllUserAddressesBinding
    /**
     * Lookup of addresses by key. locationCallback reads the ActivationKeys.CURRENT_LOCATION
     * entry, and initView replaces it with an empty map on every call.
     */
    lateinit var allAvailableAddresses: ArrayMap<String, Address>
    lateinit var actualUserAddresses: ArrayList<Address>
    lateinit var addressAdapter: AddressAdapter

    /**
     * Copied from the launch extras in initView. It decides whether selectedStore is parsed and
     * whether the back-press prompt can appear.
     */
    var isCheckoutMode : Boolean = false
    private set

    /**
     * Kept private and exposed read-only through isSelectionAllowedValue. When true,
     * locationCallback ignores every fix.
     */
    private var isSelectionAllowed : Boolean = false

    val isSelectionAllowedValue: Boolean
        get() = isSelectionAllowed

    val viewModel: AddressesMainViewModel by viewModels()
    var dialog: Dialog? = null

    /**
     * Stays null outside checkout mode. It is passed with each chosen address to
     * viewModel.onAddressSelected.
     */
    var selectedStore: Store? = null
        private set

    /**
     * The same code is given to requestEnableLocation and is the only request code
     * onRequestPermissionsResult acts on.
     */
    private val locationRequestCode = 34
    private val locationClient: LocationProvider by lazy {
        LocationProviderFactory.create(this)
    }

    private val locationCallback = object : LocationCallback {
        override fun onLocationChanged(location: NanaLocation?) {
            // A null fix, or a screen opened with selection allowed, leaves the view model
            // untouched.
            if (location == null || isSelectionAllowed) return

                // With no CURRENT_LOCATION entry in the map, a fresh Address() is passed along
                // with the fix.
                val currentLocationAddress = allAvailableAddresses[ActivationKeys.CURRENT_LOCATION] ?: Address()

                viewModel.onLocationSelected(location, currentLocationAddress)
        }
    }

    val addressListener: AddressListener = object : AddressListener {
        // The same status value goes to both the view model and the row model, so the two stay in
        // step.
        override fun onGpsStatusChanged(model: LocationItem) {
            if (LocationPermissions.isLocationEnabled(this@AllUserAddressesActivity)) {
                val checkoutConfig = CheckoutConfig.ADDRESS_SEARCH_PROCESS
                viewModel.checkoutConfig = checkoutConfig
                model.status = checkoutConfig
                // Only adapter position 0 is redrawn, so the row showing the status must sit first
                // in the list.
                addressAdapter.notifyItemChanged(0)

                checkLocationPermission()
            } else {
                val checkoutConfig = CheckoutConfig.GPS_NOT_ACTIVATED
                viewModel.checkoutConfig = checkoutConfig
                model.status = checkoutConfig
                addressAdapter.notifyItemChanged(0)

                LocationPermissions.requestEnableLocation(this@AllUserAddressesActivity, locationRequestCode)
            }
        }

        override fun onAddressChosen(address: Address) {
            // A pick is dropped only when all three hold. For example, a CURRENT_LOCATION address
            // chosen in the checkout flow while GPS is off is ignored, but the same address is
            // forwarded when GPS is on or outside checkout.
            if (!viewModel.isCheckoutFlow || LocationPermissions.isLocationEnabled(this@AllUserAddressesActivity) || address.kind != ActivationKeys.CURRENT_LOCATION) {
                viewModel.onAddressSelected(address, selectedStore)
            }
        }
        override fun isCompleteAddress(address: Address): Boolean {
            return viewModel.isCompleteAddress(address)
        }
        override fun onAddressIdClicked(address: Address) {
            address.addressId?.let {
                copyText(this@AllUserAddressesActivity, it)
            }
        }
        override fun getLocationText(address: Address): String {
            return viewModel.getLocationText(address)
        }
        override fun getAddressTypeDetailedMessage(address: Address): String {
            return viewModel.getAddressTypeDetailedMessage(address)
        }
        override fun getShowTitle(address: Address): String {
            return viewModel.getShowTitle(address)
        }
        override fun editAddress(address: Address){
            editAddress(this@AllUserAddressesActivity, address)
        }
    }


    /**
     * Location must be enabled before permission is checked. Updates start only once both hold,
     * and otherwise the missing step is requested.
     */
    private fun checkLocationPermission() {
        if (LocationPermissions.isLocationEnabled(this@AllUserAddressesActivity)) {
            if (LocationPermissions.hasLocationPermission(this)) {
                startLocationUpdates()
            } else {
               LocationPermissions.requestLocationPermission(this)
            }
        } else {
          LocationPermissions.requestEnableLocation(this, locationRequestCode)
        }
    }

    /**
     * Absent extras read as false for both flags and null for the store id.
     */
    private fun readCheckoutParams(intent: Intent): CloseReplacementsEvent =
        CloseReplacementsEvent(
            isCheckoutMode = intent.getBooleanExtra(ActivationKeys.CHECKOUT_MODE_EXTRA, false),
            isSelectionAllowed = intent.getBooleanExtra(ActivationKeys.SELECTION_ALLOWED_EXTRA, false),
            storeId = intent.getStringExtra("CHECKOUT_STORE_ID")
        )

    /**
     * Runs from both onCreate and onNewIntent. It starts over with empty collections and re-reads
     * the current intent, so the activity and the view model get the same flag values.
     */
    private fun initView() {
        this.allAvailableAddresses = ArrayMap()
        actualUserAddresses = ArrayList()
        val intent = intent
        val params = readCheckoutParams(intent)
        this.isCheckoutMode = params.isCheckoutMode
        this.viewModel.isCheckoutFlow = params.isCheckoutMode
        this.isSelectionAllowed = params.isSelectionAllowed
        this.viewModel.setSelectionMode(params.isSelectionAllowed)
        // binding has to be set by then, which is why onCreate calls setContentView first.
        binding.viewModel = viewModel

        if(isCheckoutMode) {
            // Parsed with Gson only in checkout mode. A missing extra leaves selectedStore null.
            selectedStore = Gson().fromJson(
                getIntent().getStringExtra("SELECTED_STORE_CHECKOUT"),
                Store::class.java
            )
        }

        findViewById<Button>(R.id.refreshButton).setOnClickListener { viewModel.loadAddresses() }
        observeViewModelData()
        binding.backButton.setOnClickListener {
            onBackPressed()
        }
    }
    private fun observeViewModelData() {
        viewModel.getAddressList().observe(this, addressListObserver(this))
        viewModel.navigateBack.observe(this, navigateBackObserver(this))
        viewModel.addressResult.observe(this, addressResultObserver(this))
        viewModel.getLoadingLive().observe(this, loadingObserver(this))
        viewModel.getSelectedAddressLive().observe(this, selectedAddressObserver(this))
        viewModel.addressUpdateResult.observe(this, addressUpdateObserver(this))

    }

      /**
       * Relaunches the same intent with zero-duration transitions, so the rebuild after a locale
       * change is not animated.
       */
      fun recreateActivity() {
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * The locale is applied before super.onCreate so views inflate in it. The EventBus
     * subscription starts before any event can arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppController.applyLocale(this)
        EventBus.getDefault().register(this)

        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_all_user_addresses)

        initView()
    }


    @SuppressLint("MissingPermission")
     fun startLocationUpdates() {
        // Updates are requested if either fine or coarse permission is granted, and the method
        // silently returns if neither is.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Both intervals are one hour
        locationClient.requestLocationUpdates(
            LocationRequest(3600000L, 3600000L),
            locationCallback,
            Looper.getMainLooper()
        )
    }

    override fun onDestroy() {
        locationClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    /**
     * Acts only when request code 34 comes back with its first result granted. Updates then start,
     * or permission is asked again if hasLocationPermission still disagrees.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (LocationPermissions.hasLocationPermission(this)) {
                    startLocationUpdates()
                } else {
                   LocationPermissions.requestLocationPermission(this)
                }
            }
        }
    }


    override fun onResume() {
        Logger.logi("onResume > true")
        super.onResume()
        // Reloads on every resume, including the first, so edits made on other screens show up
        // when the user returns.
        viewModel.loadAddresses()
    }

    override fun onBackPressed() {
        Logger.logi("showActiveAddressDeleteAddress > onBackPressed")
        // A prompt interrupts leaving only outside checkout mode and while no address is selected.
        // In every other case the normal back behaviour runs.
        if (shouldShowDeleteAddressPrompt()) {
            Logger.logi("showActiveAddressDeleteAddress >")
             showDeleteAddressPrompt(this)
        } else {
            super.onBackPressed()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateNewLanguageEvent(addItemEvent: AddItemEvent2) {
        // The new locale is applied first so the relaunched screen picks it up.
        AppController.applyLocale(this)
        recreateActivity()
    }

    private fun shouldShowDeleteAddressPrompt(): Boolean {
        return !isCheckoutMode && viewModel.getCurrentSelectedAddress() == null
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditAddressEvent(editAddressEvent: EditAddressEvent) {
        throw NullPointerException()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishAddressEvent(finishAddressEvent: FinishAddressEvent) {
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent replaces the stored one before initView reads its extras. Without this,
        // the old launch parameters would be reused.
        setIntent(intent)
        initView()
    }

}
