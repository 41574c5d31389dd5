/*
 * Lets a user pick a new address or edit an existing one by moving a Huawei map; the point at the
 * camera centre is looked up through MapMainViewModel. onCreate sets up the binding and the
 * country observer, removes the Google map fragment, then calls initFromIntent. initFromIntent
 * reads the intent flags, builds the Address and AddressObject, configures the view model,
 * registers the LiveData observers once and requests the map. onMapReady picks the first camera
 * target, and each camera idle or GPS fix passes a point to the view model for an address lookup.
 * The view model answers through LiveData events that move the camera, open screens or dialogs,
 * track analytics or finish the activity.
 */
package com.norlaria.nanamarket.address.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.viewmodel.MapMainViewModel
import com.norlaria.nanamarket.brand.component.GeneralFlatButtonText
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.DialogBuilder
import com.norlaria.nanamarket.utils.IntentExtras
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationServices
import com.huawei.hms.maps.CameraUpdateFactory
import com.huawei.hms.maps.HuaweiMap
import com.huawei.hms.maps.OnMapReadyCallback
import com.huawei.hms.maps.SupportMapFragment
import com.huawei.hms.maps.model.CameraPosition
import com.huawei.hms.maps.model.LatLng

import custom.ui.components.CEditText

import dagger.hilt.android.AndroidEntryPoint

import r8.ActivityAddressMapsBinding
import r8.SelectAddressTypeLayoutBinding

import com.norlaria.nanamarket.R.id as ViewIds

import java.io.IOException
import java.util.Locale

import addressstores.AddressWithStores as AddressSelection
import analytics.AddressEventHelper

import events.HideKeyboardEvent
import events.FinishAddressEvent as MapUpdateEvent
import events.UpdateGpsAccuracyWidgetEvent as UpdateGpsAccuracyWidget

import logging.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

import nana.client.countries.boundaries.model.Country as CountryEntity

import com.norlaria.nanamarket_v2.enities.LocationDetails as GeocodeResult
import com.norlaria.nanamarket_v2.enities.PlaceDetails as SearchResult

import addressdata.AddressObject
import com.norlaria.nanamarket.map.PermissionHelper
import config.ConfigItem as AddressName
import orders.OrderUtils
import permissions.dispatcher.PermissionRequest
import screendata.putScreenData

/**
 * The activity is its own map-ready, camera-move and camera-idle listener, so onMapReady can
 * register itself for the camera callbacks on the map it receives.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class HuaweiAddressMapsActivity : Hilt_HuaweiAddressMapsActivity(), OnMapReadyCallback, HuaweiMap.OnCameraMoveListener, HuaweiMap.OnCameraIdleListener {
    /**
     * A Boolean flag indicating whether an existing address is being edited
     */
    var isCurrentAddress = false
        private set

    /**
     * A Boolean flag indicating whether the camera should move to the searched place once the map is ready
     */
    private var shouldMoveToLocation = false

    /**
     * A Boolean flag indicating whether the camera stays on the selected address instead of the GPS location
     */
    private var isCenterOverridden = false

    /**
     * Id of the address being edited
     */
    private var addressId: String? = null

    /**
     * Fused location client
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Holds the single LocationManager listener registered by requestLocationUpdates3, so a later
     * call or onDestroy can remove it before another one is added.
     */
    private var gpsListener: LocationListener? = null
    /**
     * Guards observeViewModel so that initFromIntent, which runs again on every onNewIntent,
     * attaches each LiveData observer only once; without it every event handler would fire twice
     * after a new intent.
     */
    private var observersRegistered = false

    /**
     * Stays null until onMapReady. Camera moves from observers use safe calls and are dropped
     * while it is null; only the search result observer defers its move through
     * shouldMoveToLocation.
     */
    private var huaweiMap: HuaweiMap? = null
    lateinit var binding: ActivityAddressMapsBinding
    lateinit var locationManager: LocationManager
    /**
     * currentCenterLocation, lastKnownGpsLocation and autoPlacesLoc are first assigned by the
     * country observer from the country landing location; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentCenterLocation: LatLng
    lateinit var lastKnownGpsLocation: LatLng
    lateinit var autoPlacesLoc: LatLng
    /**
     * Read with !! wherever isCenterOverridden is true (onMapReady, the GPS listener and
     * handleLocationUpdate), so it has to be set whenever that flag is set.
     */
    private var selectedLatLng: LatLng? = null

    /**
     * Controls the bottom sheet holding the address form. It is assigned at the end of
     * initFromIntent and expanded or collapsed by the saveButtonEnabled observer.
     */
    lateinit var behavior: BottomSheetBehavior<FrameLayout>
    /**
     * Non-null exactly while the address-type picker is open; toggleAddressTypeDialog uses this to
     * decide between opening and closing it.
     */
    private var addressTypeDialog: Dialog? = null

    /**
     * These flags are copied from intent extras by initFromIntent and isShouldMove, then passed to
     * setupAddressEditor.
     */
    private var isDelivery = false
    private var isFromCheckout: Boolean = false
    private var isFromSearch: Boolean = false
    private var hasStoreSelection: Boolean = false
    /**
     * The two request codes let onActivityResult tell the autocomplete screen's result apart from
     * a return from the system location settings.
     */
    private var requestCodeAutocomplete = 1
    private var requestCodeGps = 6

    /**
     * Last GPS accuracy in metres, truncated to Int. It is -1 until a fix arrives and set to 0
     * when the GPS provider is disabled; every change is pushed to the view model.
     */
    private var accuracy: Int = -1

    /**
     * Looked up lazily from the layout the first time loadMapAsync runs, which is after
     * setContentView.
     */
    private val mapFragment: SupportMapFragment by lazy {
        this.supportFragmentManager.findFragmentById(R.id.huaweiMap) as SupportMapFragment
    }

    /**
     * Either the stored address being edited or a fresh Address with the default kind and title;
     * both are built in initFromIntent.
     */
    lateinit var address: Address
    lateinit var addressObject: AddressObject
    /**
     * Country landing point, used as the fallback camera target at zoom 5.
     */
    lateinit var centerCountryLocation: LatLng

    /**
     * Replaced in initFromIntent by the ADDRESS_TITLE_KEY extra, or by the default key when that
     * extra is absent.
     */
    private var defaultTitleKey = IntentExtras.DEFAULT_ADDRESS_TITLE_KEY

    val viewModel: MapMainViewModel by viewModels()

    /**
     * Rebuilds the form state from the same five boolean extras that initFromIntent reads, plus
     * two empty strings; the arguments are positional, so their order has to match
     * AddressFormState.
     */
    private fun parseIntentData(intent: Intent): MapMainViewModel.AddressFormState {
        return MapMainViewModel.AddressFormState(
            intent.getBooleanExtra(IntentExtras.IS_DELIVERY, false),
            intent.getBooleanExtra(IntentExtras.HAS_STORE_SELECTION, false),
            intent.getBooleanExtra(IntentExtras.IS_CURRENT_ADDRESS, false),
            intent.getBooleanExtra(IntentExtras.IS_FROM_SEARCH, false),
            intent.getBooleanExtra(IntentExtras.IS_FROM_CHECKOUT, false),
            "",
            ""
        )
    }

    /**
     * Source label sent with address analytics: "default" at start, "search" after a place is
     * picked, and "Gps" after returning from location settings with GPS turned on.
     */
    private var mapSource = "default"
    fun setMapSource(source: String) {
        mapSource = source
    }

    fun getMapSource(): String = mapSource

    /**
     * Builds a LatLng only when both the latitude and the longitude are present; if either is null
     * the result is ignored. If the map is not ready yet, it stores the target and requests the
     * map so that onMapReady jumps there at zoom 17. Otherwise it animates the camera there over
     * 2000 ms, requests the address, and asks the view model to compare the point with the last
     * GPS fix.
     */
    private fun createSearchResultObserver(): Observer<SearchResult> =
        Observer { result ->
            (result.latitude?.toDouble()?.let { lat ->
                result.longitude?.toDouble()?.let { lng -> LatLng(lat, lng) }
            })?.let { latLng ->
                autoPlacesLoc = latLng
                setMapSource("search")
                val map = huaweiMap
                if (map == null) {
                    setShouldMoveToLocation(true)
                    loadMapAsync()
                    // Leaves only the inner let lambda, which skips the camera work until
                    // onMapReady.
                    return@let
                }
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17f), 2000, null)
                requestAddressForLatLng(latLng)
                viewModel.checkLocationDistance(
                    latLng.latitude,
                    latLng.longitude,
                    lastKnownGpsLocation.latitude,
                    lastKnownGpsLocation.longitude
                )
            }
        }

    private fun loadMapAsync() {
        mapFragment.getMapAsync(this)
    }

    /**
     * For a non-null address, sets the override flag and selectedLatLng from the address
     * coordinates, then requests the map so onMapReady centres on it at zoom 17. The address must
     * carry both coordinates, because the !! throws otherwise.
     */
    private fun createAddressObserver(): Observer<Address?> = Observer { address ->
        address?.let {
            setCenterOverridden(true)
            Logger.debug("addressId > ${it.addressId} > getCurrentAddressInfo > ${it.location}")
            this.setSelectedLatLng(it.latitude?.toDouble()?.let { lat ->
                it.longitude?.toDouble()?.let { lng -> LatLng(lat, lng) }
            }!!)
            this.setCenterOverridden(true)
            // selectedLatLng is set before the map is requested because onMapReady's override
            // branch reads it.
            loadMapAsync()
        }
    }

    /**
     * On true, opens the system location settings; the return is handled in onActivityResult under
     * requestCodeGps.
     */
    private fun createLocationSourceObserver(): Observer<Boolean?> = Observer { event ->
        if (event == true) {
            this.startActivityForResult(
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                this.requestCodeGps
            )
        }
    }

    private fun createFinishObserver(): Observer<Boolean?> = Observer { event ->
        if (event == true) {
            this.finish()
        }
    }

    /**
     * After a save, posts an event on the default EventBus so that its other subscribers can
     * react.
     */
    private fun createEventObserver(): Observer<Boolean?> = Observer { event ->
        if (event == true) {
            EventBus.getDefault().post(MapUpdateEvent())
        }
    }

    /**
     * Seeds all four positions with the country landing point. Until a real fix arrives,
     * onMapReady therefore sees the GPS point equal to the country centre and shows the country
     * view.
     */
    private fun createCountryObserver(): Observer<CountryEntity> =
        Observer { countryEntity ->
            centerCountryLocation =
                LatLng(
                    countryEntity.landingLocation.latitude,
                    countryEntity.landingLocation.longitude
                )
            currentCenterLocation = centerCountryLocation
            lastKnownGpsLocation = centerCountryLocation
            autoPlacesLoc = centerCountryLocation
        }

    /**
     * Handles an address lookup result. It hides the spinner, shows the content, and shows either
     * the resolved address or the error text when the response is null; only a non-null response
     * is passed to onLocationDetailsReceived.
     */
    private fun createMapStateObserver(): Observer<GeocodeResult?> =
        Observer { response ->
            viewModel.loadingVisible.set(false)
            if (response == null) {
                viewModel.statusMessage.set(this.getString(R.string.get_adress_error_msg))
                viewModel.contentVisible.set(true)
            } else {
                Logger.debug(response.toString())
                viewModel.contentVisible.set(true)
                viewModel.statusMessage.set(response.address)
                viewModel.onLocationDetailsReceived(response)
            }
            // Passes on the current zoom with every result, whether or not the lookup succeeded.
            huaweiMap?.cameraPosition?.let {
                it.zoom.let { zoom ->
                    viewModel.onZoomChanged(zoom)
                }
            }
        }

    /**
     * Registers each LiveData once, with this activity as lifecycle owner. Names do not match
     * handlers one to one: searchClickEvent opens autocomplete, confirmClickEvent starts GPS
     * relocation, saveButtonEnabled drives the bottom sheet, formReady recentres, and
     * addressWithStores triggers analytics tracking.
     */
    private fun observeViewModel(viewModel: MapMainViewModel) {
        viewModel.closeEvent.observe(this, createFinishObserver())
        viewModel.addressSavedEvent.observe(this, createEventObserver())
        viewModel.searchClickEvent.observe(this, createAutocompleteObserver())
        viewModel.gpsDialogEvent.observe(this, createLocationSourceObserver())
        viewModel.confirmClickEvent.observe(this, createLocationSettingsObserver())
        viewModel.selectedAddressEvent.observe(this, createStoreObserver())
        viewModel.saveButtonEnabled.observe(this, createBottomSheetStateObserver())
        viewModel.formReady.observe(this, createCameraCenterObserver())
        viewModel.selectedAddressState.observe(this, createAddressObserver())
        viewModel.showCloseEvent.observe(this, createDeleteObserver())
        viewModel.addressWithStores.observe(this, createGeocodeObserver())
        viewModel.place.observe(this, createSearchResultObserver())
        viewModel.location.observe(this, createMapStateObserver())
        viewModel.message.observe(this, createErrorObserver())
    }

    /**
     * Acts only when show is true and an existing address (addressId) is being edited. If exactly
     * one address exists, the dialog becomes informational: another message, OK text and no
     * negative button. For example, with getAddresses().size == 1, buttonVisibility is GONE, so
     * the positive click only dismisses the dialog.
     */
    private fun createDeleteObserver(): Observer<Boolean?> = Observer { show ->
        if (show == true && this.addressId != null) {
            var message = R.string.delete_address_body
            var buttonText = R.string.delete
            var buttonVisibility = View.VISIBLE

            //Cannot delete the last existing address
            if (OrderUtils.getAddresses().size == 1) {
                message = R.string.delete_address_body_last
                buttonText = R.string.ok
                buttonVisibility = View.GONE
            }

            val builder = DialogBuilder(this)
            builder.setLayout(R.layout.dialog_main_ui)
                .setTitle(this.getString(R.string.delete_address_title))
                .setMessage(this.getString(message)).setPositiveText(
                    this.getString(buttonText)
                ).setNegativeButtonVisibility(buttonVisibility).setNegativeText(this.getString(R.string.cancel))
                .setOnPositiveClick {
                    // buttonVisibility doubles as the flag that says deletion is allowed.
                    if (buttonVisibility == View.VISIBLE) {
                        this@HuaweiAddressMapsActivity.viewModel.deleteAddress()
                    }
                    builder.getDialog().dismiss()
                }.setOnNegativeClick { builder.getDialog().dismiss() }
                .build().show()
        }
    }

    /**
     * On confirm, clears the override so GPS fixes move the camera again. With GPS on and
     * permission granted, it fetches the last location and subscribes to updates. Without
     * permission, it starts the PermissionHelper flow. With GPS off, it emits gpsDialogEvent,
     * which opens the location settings.
     */
    private fun createLocationSettingsObserver(): Observer<Boolean?> = Observer { event ->
        if (event == true) {
            this.setCenterOverridden(false)
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (hasLocationPermission()) {
                    requestLastLocation()
                    requestLocationUpdates3()
                } else {
                    PermissionHelper.enableMyLocationWithPermissionCheck(this)
                }
            } else {
                this.viewModel.gpsDialogEvent.setValue(true)
            }
        }
    }

    /**
     * The chosen place comes back in onActivityResult as the PLACE_ID extra under
     * requestCodeAutocomplete.
     */
    private fun createAutocompleteObserver(): Observer<Boolean?> = Observer { event ->
        if (event == true) {
            startActivityForResult(
                Intent(this, AutocompleteActivity::class.java),
                this.requestCodeAutocomplete
            )
        }
    }

    /**
     * Null counts as false, so the sheet collapses.
     */
    private fun createBottomSheetStateObserver(): Observer<Boolean?> = Observer { expand ->
        if (expand == true) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * formReady is set true by recenterMap and false during initFromIntent. On true, a new address
     * recentres on the country at zoom 5, and an edited address centres on its own coordinates at
     * zoom 17, each over 2000 ms; nothing moves while the map is null.
     */
    private fun createCameraCenterObserver(): Observer<Boolean?> = Observer { event ->
        if (event == true) {
            if (!isCurrentAddress) {
                huaweiMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(centerCountryLocation, 5f), 2000, null
                )
            } else {
                huaweiMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            address.latitude?.toDouble()!!,
                            address.longitude?.toDouble()!!
                        ), 17f
                    ), 2000, null
                )
            }
        }
    }

    /**
     * Requires a non-null result with stores and coordinates (!!). It reverse-geocodes the address
     * with an en_US Geocoder for one result, then tracks an added address when not from checkout
     * and an edited one when from checkout, each with the map source. Geocoder IOException and
     * IllegalArgumentException are caught, so on those failures nothing is tracked.
     */
    private fun createGeocodeObserver(): Observer<AddressSelection?> = Observer { result ->
        val addressInfo = result!!.address
        val geoAddress = this.viewModel.getMixpanelStoreNames(result.stores!!)

        try {
            val geoResponse = Geocoder(this, Locale("en", "US")).getFromLocation(
                addressInfo.latitude!!.toDouble(),
                addressInfo.longitude!!.toDouble(),
                1
            )

            // An empty list from the Geocoder also means no event is tracked.
            if (geoResponse.isNotEmpty()) {
                val tempAddress: android.location.Address = geoResponse[0]
                Logger.debug("tempAddress.subLocality > ${tempAddress.subLocality}")
                Logger.debug("tempAddress.countryName > ${tempAddress.countryName}")
                Logger.debug("tempAddress.locality > ${tempAddress.locality}")
                if (!isFromCheckout) {
                    AddressEventHelper.getInstance().trackAddressAdded(
                        tempAddress.locality,
                        tempAddress.countryName, true, tempAddress.countryCode,
                        tempAddress.subLocality, geoAddress, getMapSource(),
                        tempAddress.latitude, tempAddress.longitude
                    )
                }
                else {
                    AddressEventHelper.getInstance().trackAddressEdited(
                        getMapSource(), tempAddress.latitude, tempAddress.longitude
                    )
                }
            }
        } catch (e: IOException) {

        } catch (e: IllegalArgumentException) {

        }
    }

    private fun createErrorObserver(): Observer<String?> = Observer { error ->
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Each selectedAddressEvent value is passed to showOutOfCoverageDialog, which ignores null.
     */
    private fun createStoreObserver(): Observer<Address?> = Observer { address -> showOutOfCoverageDialog(address)}

    /**
     * Read-only views of the private flags and of the address id for outside callers.
     */
    val isFromCheckoutState: Boolean
        get() = isFromCheckout
    /**
     * A store selected by the user
     */
    var selectedStore: Store? = null
        private set

    /**
     * Store id handed to the address object
     */
    private var selectedStoreId: String? = null

    val centerOverridden: Boolean
        get() = isCenterOverridden

    fun getAddressId(): String? = addressId

    val isDeliveryMode: Boolean
        get() = isDelivery

    /**
     * Only fine location is checked, so a grant of coarse location alone counts as no permission.
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideKeyboardEvent(hideKeyboardEvent: HideKeyboardEvent) {
        val editText = findViewById<CEditText>(ViewIds.edit_text)
        // Handling this event always ends in a NullPointerException.
        throw NullPointerException()
    }

    /**
     * Applies the app locale before super.onCreate so that resources resolve in that locale. The
     * activity registers with EventBus before its subscriber methods can receive events, and the
     * country observer is attached before initFromIntent runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppController.applyLocale(this)
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_address_maps)
        viewModel.currentCountry.observe(this, createCountryObserver())
        // The layout holds both a Google and a Huawei map fragment; the Google one is removed so
        // that only the Huawei map is used.
        supportFragmentManager.beginTransaction().remove(this.supportFragmentManager.findFragmentById(
            R.id.googleMap
        ) as com.google.android.gms.maps.SupportMapFragment).commit()
        initFromIntent()
    }

    /**
     * An OK autocomplete result with a non-empty place id is loaded through loadPlaceDetails and
     * arrives later through the place observer; a cancelled result or an empty id is ignored. A
     * return from settings is checked regardless of result code, and if GPS is now enabled,
     * handleMapUpdate runs on the main thread one second later.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeAutocomplete && resultCode == RESULT_OK) {
            val address = data?.getStringExtra(IntentExtras.PLACE_ID)
            if (address?.isNotEmpty() == true) {
                viewModel.loadPlaceDetails(address)
            }
        } else if (requestCode == requestCodeGps) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Handler(this.mainLooper).postDelayed(
                    { this.handleMapUpdate() }, 1000
                )
            }
        }
    }

    /**
     * Requests the map again, so onMapReady picks a new target, and labels the source "Gps". For a
     * new address it posts confirmClickEvent, which the settings observer turns into a GPS lookup.
     */
    private fun handleMapUpdate() {
        loadMapAsync()
        setMapSource("Gps")
        if (!isCurrentAddress) {
            viewModel.confirmClickEvent.postValue(true)
        }
    }

    /**
     * Parses the JSON in the SELECTED_STORE_CHECKOUT extra into a Store; when the extra is
     * missing, Gson returns null.
     */
    private fun getSelectedStore(intent: Intent): Store? {
        val gson = Gson()
        val json = intent.getStringExtra("SELECTED_STORE_CHECKOUT")
        return gson.fromJson(json, Store::class.java)
    }

    /**
     * In delivery mode, returns the selected store's id, or "" when no store was passed. With
     * store selection and a current store, it returns that store's id only when the id is
     * non-empty and the edited address matches the view model's address entity. Every other case
     * returns null. For example, delivery mode with no store extra gives "".
     */
    private fun getStoreId(): String? {
        return if (isDelivery) {
            selectedStore?.storeId ?: ""
        } else if (hasStoreSelection && AppController.currentStore != null) {
            val storeId = AppController.currentStore!!.storeId
            if (!storeId.isNullOrEmpty() && viewModel.addressEntity.value != null && isCurrentAddress && address != null) {
                if (address.addressId.equals(viewModel.addressEntity.value?.id)) storeId else null
            }
            else null
        } else {
            null
        }
    }

    /**
     * Order matters: the flags come first, then the address built from them, then the store id
     * (which reads isDelivery, selectedStore and address), then AddressObject. Only after that are
     * the view model set up, the map requested and the bottom sheet bound.
     */
    fun initFromIntent() {
        // Initialize the Location Manager.
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Seeds the shared name map with one entry under the key of the default record built here,
        // so that the title lookup below can resolve the default key.
        if ((AppController.AddressNamesConstants == null || AppController.AddressNamesConstants.isEmpty())) {
            AppController.AddressNamesConstants = ArrayMap()
            val title = IntentExtras.DEFAULT_ADDRESS_TITLE_KEY
            val description = this.resources.getString(R.string.deafult_home_description)
            val title2 = this.resources.getString(R.string.deafult_home_title)
            val savedKeys = AddressName(title, description, null, null, title2)
            AppController.AddressNamesConstants.put(savedKeys.key, savedKeys)
        }

        isDelivery = intent.getBooleanExtra(IntentExtras.IS_DELIVERY, false)
        hasStoreSelection = intent.getBooleanExtra(IntentExtras.HAS_STORE_SELECTION, false)
        isCurrentAddress = intent.getBooleanExtra(IntentExtras.IS_CURRENT_ADDRESS, false)
        defaultTitleKey = intent.getStringExtra(IntentExtras.ADDRESS_TITLE_KEY) ?: IntentExtras.DEFAULT_ADDRESS_TITLE_KEY

        // Editing loads the stored address by the "addressId" extra. A new address gets kind
        // defaultTitleKey and the title registered for that key, or "" if that key has no entry.
        if (isCurrentAddress) {
            addressId = intent.getStringExtra("addressId")
            address = OrderUtils.getCurrentAddressInfo(true, addressId)
        } else {
             address = Address()
             address.kind = defaultTitleKey
             address.title = (
                 if (AppController.AddressNamesConstants == null || AppController.AddressNamesConstants.isEmpty()) this.getString(R.string.deafult_home_title)
                 else AppController.AddressNamesConstants[defaultTitleKey]?.title ?: ""
             )
        }

        // Reads the checkout and search flags, which setupViewModelState passes on below.
        isShouldMove()

        if (isDelivery) {
            // The selected store is read only in delivery mode; otherwise selectedStore keeps its
            // earlier value.
            selectedStore = getSelectedStore(intent)
        }

        selectedStoreId = getStoreId()

        addressObject = AddressObject(address, selectedStoreId, isCurrentAddress)

        putScreenData(this, "intentScreenData", parseIntentData(intent))
        binding.setViewModel(viewModel)
        binding.mapEditAddressLayout.setViewModel(viewModel)
        // Resets the form before the new configuration is applied, which matters when onNewIntent
        // calls this again.
        viewModel.resetAddressForm()
        setupViewModelState()
        // Starts false so that the recentre observer does not move the camera during setup.
        viewModel.formReady.setValue(false)
        loadMapAsync()

        val bottomSheetView = binding.mapEditAddressLayout.content.rootView
        val bottomSheet = bottomSheetView.findViewById<FrameLayout>(ViewIds.bottom_sheet)
        behavior = BottomSheetBehavior.from(bottomSheet)

        // Any drag snaps the sheet back to expanded, so the user cannot drag it shut; only the
        // saveButtonEnabled observer collapses it.
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * Pushes the current accuracy (-1 before any fix), hands all flags and the AddressObject to
     * the view model, then registers the observers, at most once for the activity's lifetime.
     */
    private fun setupViewModelState() {
        viewModel.onGpsAccuracyChanged(accuracy)
        viewModel.setupAddressEditor(
            isFromCheckout,
            hasStoreSelection,
            isDelivery,
            isFromSearch,
            selectedStoreId,
            isCurrentAddress,
            addressObject
        )
        if (!observersRegistered) {
            observersRegistered = true
            observeViewModel(viewModel)
        }
    }

    private fun isShouldMove() {
        isFromCheckout = intent.getBooleanExtra(IntentExtras.IS_FROM_CHECKOUT, false)
        isFromSearch = intent.getBooleanExtra(IntentExtras.IS_FROM_SEARCH, false)
    }

    /**
     * Every address lookup in this activity goes through here: camera idle, search results and GPS
     * fixes.
     */
    private fun requestAddressForLatLng(lng: LatLng) {
        viewModel.loadAddressFromCoordinates(lng.latitude, lng.longitude)
    }

    /**
     * Triggers the formReady observer, which animates the camera to the country or to the edited
     * address.
     */
    fun recenterMap() {
        viewModel.formReady.setValue(true)
    }

    fun onEmptyClick() {
        // Intentionally left empty.
    }

    /**
     * Picks the first camera in priority order. A pending search target is used once at zoom 17,
     * because its flag is cleared. Next comes the overridden selection at 17, then a GPS fix whose
     * latitude and longitude both differ from the country centre at 17. Otherwise the camera shows
     * the country centre at zoom 5. For example, before any fix the GPS point equals the country
     * centre, so zoom 5 is used.
     */
    override fun onMapReady(map: HuaweiMap) {
        Logger.debug("onMapReady")
        huaweiMap = map
        val position: CameraPosition = when {
            shouldMoveToLocation -> {
                shouldMoveToLocation = false
                CameraPosition.Builder()
                    .target(autoPlacesLoc)
                    .zoom(17f)
                    .build()
            }
            isCenterOverridden -> {
                CameraPosition.Builder()
                    .target(selectedLatLng!!)
                    .zoom(17f)
                    .build()
            }
            lastKnownGpsLocation.latitude != centerCountryLocation.latitude &&
                    centerCountryLocation.longitude != lastKnownGpsLocation.longitude -> {
                CameraPosition.Builder()
                    .target(LatLng(lastKnownGpsLocation.latitude, lastKnownGpsLocation.longitude))
                    .zoom(17f)
                    .build()
            }
            else -> {
                CameraPosition.Builder()
                    .target(centerCountryLocation)
                    .zoom(5f)
                    .build()
            }
        }

        // The camera listeners are registered before the animation starts.
        map.run {
            setOnCameraIdleListener(this@HuaweiAddressMapsActivity)
            setOnCameraMoveListener(this@HuaweiAddressMapsActivity)
        }
        huaweiMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position))

        // Without permission, no GPS work starts here; location waits for the confirm or
        // permission flow.
        if (hasLocationPermission()) {
            requestLastLocation()
            requestLocationUpdates3()
        }
    }

    /**
     * While the camera moves, the address panel shows loading; the lookup result restores it.
     */
    override fun onCameraMove() {
        viewModel.loadingVisible.set(true)
        viewModel.contentVisible.set(false)
    }

    /**
     * Takes the camera target as the new centre, which overwrites the value GPS fixes also write.
     * It then requests that point's address, compares it with the last GPS fix, and passes on the
     * zoom; the target is read with !!.
     */
    override fun onCameraIdle() {
        Logger.debug("onCameraIdle > enter")
        val map = huaweiMap
        if (map != null) {
            currentCenterLocation = map.cameraPosition?.target!!
            requestAddressForLatLng(currentCenterLocation)
            viewModel.checkLocationDistance(
                currentCenterLocation.latitude,
                currentCenterLocation.longitude,
                lastKnownGpsLocation.latitude,
                lastKnownGpsLocation.longitude
            )
            Logger.debug("zoooooom  > mMap ${huaweiMap?.cameraPosition?.zoom}")

            huaweiMap?.let {
                it.cameraPosition?.zoom?.let { zoom ->
                viewModel.onZoomChanged(zoom)
                }
            }
        } else {
            Logger.debug("onCameraIdle > mMap null")
        }
    }

    // Fetches the last known location
    @SuppressLint("MissingPermission")
    private fun requestLastLocation() {
        // Creates a fused client on each call and handles only a non-null last location through
        // handleLocationUpdate; a null location leaves everything unchanged.
        if (hasLocationPermission()) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            fusedLocationClient?.lastLocation?.addOnSuccessListener(
                this
            ) { location: Location? ->
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    lastKnownGpsLocation = LatLng(currentCenterLocation.latitude, currentCenterLocation.longitude)
                    handleLocationUpdate(location)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates3() {
        val locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                Logger.debug("onLocationChanged")
                if (!hasLocationPermission()) {
                    PermissionHelper.enableMyLocationWithPermissionCheck(this@HuaweiAddressMapsActivity)
                } else {
                    // For example, an accuracy of 12.7 m is stored as 12.
                    accuracy = location.accuracy.toInt()
                    viewModel.onGpsAccuracyChanged(accuracy)
                    currentCenterLocation = LatLng(location.latitude, location.longitude)
                    lastKnownGpsLocation = currentCenterLocation
                    // With the override set, the camera stays put and the address is looked up for
                    // the selected point instead of the fix.
                    if (!isCenterOverridden) {
                        huaweiMap?.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(currentCenterLocation, 17f),
                            2000,
                            null
                        )
                        requestAddressForLatLng(currentCenterLocation)
                    } else {
                        requestAddressForLatLng(selectedLatLng!!)
                    }
                }
            }

            override fun onProviderDisabled(provider: String) {
                Logger.debug("onProviderDisabled")
                accuracy = 0
                viewModel.onGpsAccuracyChanged(accuracy)
            }

            override fun onProviderEnabled(provider: String) {
                Logger.debug("onProviderEnabled")
                viewModel.showFindLocationHint()
                requestLastLocation()
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            }
        }
            // GPS updates arrive no more than every 2000 ms and after at least 10 m of movement.
            // Each call replaces the previously registered listener.
            gpsListener?.let { locationManager.removeUpdates(it) }
            gpsListener = locationListener
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                2000,
                10f,
                locationListener
            )
    }

    @SuppressLint("MissingPermission")
    fun resetLocationListener() {
        // Turns off the map's my-location layer, then subscribes again; requestLocationUpdates3
        // removes the earlier listener first, so no duplicate is left registered.
        huaweiMap?.setMyLocationEnabled(false)
        requestLastLocation()
        requestLocationUpdates3()
    }

    fun onChooseTypeClicked(view: View) {
        toggleAddressTypeDialog()
    }

    /**
     * The first call builds a full-screen, untitled dialog with a transparent background, binds it
     * to the view model and shows it; a call while it is open closes it. The dismiss listener also
     * clears the field when the dialog is closed with back or an outside tap. The save button
     * closes the dialog and calls refreshAddressFields.
     */
    private fun toggleAddressTypeDialog() {
        if (addressTypeDialog == null) {
            addressTypeDialog = Dialog(this)
            // requestFeature has to run before setContentView, otherwise Android throws
            // AndroidRuntimeException.
            addressTypeDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            addressTypeDialog!!.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            addressTypeDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val addressTypeDialogBinding =
                DataBindingUtil.inflate<ViewDataBinding>(
                    LayoutInflater.from(this),
                    R.layout.select_address_type_layout,
                    null,
                    false
                )

            val addressTypeDialogViewBinding = addressTypeDialogBinding as SelectAddressTypeLayoutBinding

            addressTypeDialogViewBinding.setViewModel(viewModel)

            addressTypeDialog!!.setContentView(addressTypeDialogViewBinding.root)
            addressTypeDialog!!.setOnDismissListener { addressTypeDialog = null }
            addressTypeDialog!!.findViewById<GeneralFlatButtonText>(R.id.save_button)
                .setOnClickListener {
                    addressTypeDialog!!.dismiss()
                    addressTypeDialog = null
                    viewModel.refreshAddressFields()
                }
            addressTypeDialog!!.show()
        } else {
            addressTypeDialog!!.dismiss()
            addressTypeDialog = null
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the new extras visible to initFromIntent; the observers are not
        // registered again because of observersRegistered.
        setIntent(intent)
        initFromIntent()
    }

    /**
     * Unregisters from EventBus, removes the GPS listener so LocationManager stops calling into
     * this activity, and dismisses an open type dialog so that its window is not left attached to
     * a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        gpsListener?.let { locationManager.removeUpdates(it) }
        gpsListener = null
        if (addressTypeDialog?.isShowing == true) {
            addressTypeDialog!!.dismiss()
        }
    }

    /**
     * Shows a non-cancelable explanation of location use. OK lets the permission request proceed
     * and shows the find-location hint; the negative button cancels the request.
     */
    fun showLocationPermissionDialog(permissionRequest: PermissionRequest) {
        DialogBuilder(this).let { builder ->
            builder.setLayout(R.layout.dialog_main_ui).setTitle(this.getString(R.string.get_permissions))
                .setMessage(this.getString(R.string.why_we_need_location_permisstion)).setPositiveText(
                    this.getString(
                        R.string.ok
                    )
                ).setNegativeText(this.getString(R.string.no_accept))
                .setCancelable(false).setOnPositiveClick {
                    permissionRequest.proceed()
                    this.viewModel.showFindLocationHint()
                    builder.getDialog().dismiss()
                }.setOnNegativeClick {
                    permissionRequest.cancel()
                    builder.getDialog().dismiss()
                }
        }.build().show()
    }

    fun setSelectedLatLng(value: LatLng?) {
        selectedLatLng = value
    }

    fun setShouldMoveToLocation(value: Boolean) {
        shouldMoveToLocation = value
    }

    /**
     * While true, GPS fixes look up the address for selectedLatLng and no longer move the camera.
     */
    fun setCenterOverridden(value: Boolean) {
        isCenterOverridden = value
    }

    /**
     * Makes a fix the new centre and last GPS point and updates accuracy. The camera follows the
     * fix unless the override is set, in which case only the selected point's address is
     * requested.
     */
    private fun handleLocationUpdate(location: Location) {
        currentCenterLocation = LatLng(location.latitude, location.longitude)
        lastKnownGpsLocation = currentCenterLocation
        accuracy = location.accuracy.toInt()
        viewModel.onGpsAccuracyChanged(accuracy)
        if (!isCenterOverridden) {
            huaweiMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(currentCenterLocation, 17f),
                2000,
                null
            )
            requestAddressForLatLng(currentCenterLocation)
        } else {
            requestAddressForLatLng(selectedLatLng!!)
        }
    }

    fun setAddressTypeDialog(value: Dialog?) {
        addressTypeDialog = value
    }

    fun getAddressTypeDialog(): Dialog? = addressTypeDialog

    fun getAccuracy(): Int = accuracy

    fun setAccuracy(value: Int) {
        accuracy = value
    }

    fun getSelectedLatLng(): LatLng? = selectedLatLng

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the request code and grant results on to PermissionHelper.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateGpsAccuracyWidget(updateGpsAccuracyWidget: UpdateGpsAccuracyWidget) {
        viewModel.onGpsAccuracyChanged(accuracy)
    }

    /**
     * Ignores null. The message gets " " plus the store name when a selected store with a name
     * exists. The list-stores button is hidden in delivery mode; when visible, it dismisses the
     * dialog and calls saveAddressRequest(true).
     */
    private fun showOutOfCoverageDialog(address: Address?) {
        address?.let {
            val builder = DialogBuilder(this)
            builder.setLayout(R.layout.dialog_main_ui)
                .setTitle(this.getString(R.string.title_support_address))
                .setSubtitle(this.getString(R.string.content_address_alert_title))
                .setMessage(this.getString(R.string.out_of_coverage_area) + (selectedStore?.name?.let { " $it" } ?: ""))
                .setPositiveText(this.getString(R.string.list_stores))
                .setNegativeText(this.getString(R.string.change_address_new)).setCancelable(true).setPositiveVisibility(
                    if (isDelivery) View.GONE
                    else View.VISIBLE
                ).setOnPositiveClick {
                    builder.getDialog().dismiss()
                    viewModel.saveAddressRequest(true)
                }.setOnNegativeClick { builder.getDialog().dismiss() }
                .build().show()
        }
    }
}
