/*
 * Lets the user pick or edit an address by moving a Google map. Each settled camera centre goes to
 * MapMainViewModel for reverse geocoding, and LiveData events from that view model drive dialogs,
 * camera moves, other screens and analytics. initFromIntent runs from onCreate and onNewIntent. It
 * reads the extras into flags, an Address and an AddressObject, and pushes them into the view
 * model before the map loads. The country observer seeds the lateinit coordinates that onMapReady
 * and the location callbacks read. GPS fixes come from the fused client's last location and from
 * LocationManager updates. EventBus delivery runs from onCreate until onDestroy.
 */
package com.norlaria.nanamarket.address.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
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
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.viewmodel.MapMainViewModel
import com.norlaria.nanamarket.brand.component.GeneralFlatButtonText
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket.DialogBuilder
import com.norlaria.nanamarket.utils.IntentExtras
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import dagger.hilt.android.AndroidEntryPoint
import addressdata.AddressObject
import config.ConfigItem as AddressName
import r8.ActivityAddressMapsBinding as ActivityBinding
import r8.SelectAddressTypeLayoutBinding as SelectAddressTypeBinding
import custom.ui.components.CEditText
import events.HideKeyboardEvent
import events.FinishAddressEvent as RefreshAddressEvent
import events.UpdateGpsAccuracyWidgetEvent as UpdateGpsAccuracyEvent
import com.norlaria.nanamarket_v2.enities.LocationDetails as GeocodeResult
import com.norlaria.nanamarket_v2.enities.PlaceDetails as SearchResult
import com.norlaria.nanamarket.R.id as ViewIds
import logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import nana.client.countries.boundaries.model.Country as CountryEntity
import orders.OrderUtils
import addressstores.AddressWithStores as AddressStoresResult
import analytics.AddressEventHelper
import com.norlaria.nanamarket.map.PermissionHelper as LocationPermissionHelper
import com.norlaria.nanamarket.order.CreationExtrasProvider
import screendata.putScreenData
import java.io.IOException
import java.util.Locale

@AndroidEntryPoint(AppCompatActivity::class)
@Instrumented
class GoogleAddressMapsActivity : Hilt_GoogleAddressMapsActivity(), OnMapReadyCallback,
    GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {
    // أعضاء الحالة
    var dialog: Dialog? = null
    /**
     * Landing point of the current country. It is the fallback camera target at zoom 5, and
     * onMapReady compares the last GPS fix against it.
     */
    lateinit var centerCountryLocation: LatLng
    /**
     * Holds whichever came last: the latest GPS fix or the camera centre, which onCameraIdle
     * writes.
     */
    lateinit var currentCenterLocation: LatLng
    /**
     * Coordinates of the address from selectedAddressState. They are read with !! wherever
     * useDeviceLocation is true.
     */
    var selectedLocation: LatLng? = null
    /**
     * Latest device fix. It starts as the country centre and is the second point in every
     * checkLocationDistance call.
     */
    lateinit var lastKnownGpsLocation: LatLng
    /**
     * Position of the last place picked through search, consumed by onMapReady when
     * useAutoPlacesLocation is set.
     */
    lateinit var autoPlacesLocation: LatLng
    /**
     * Comes from the IS_STORE_CHECKOUT extra. When true, the store is parsed from JSON, its id
     * becomes storeId, and the out-of-coverage dialog hides its store-list button.
     */
    var isStoreCheckout = false
        private set
    /**
     * Comes from the HAS_STORE_CONTEXT extra. It only affects storeId, and only when editing.
     */
    private var hasStoreContext = false
    /**
     * Comes from the IS_NEW_ADDRESS extra. It is passed to setupAddressEditor and chooses between
     * the added and edited analytics events.
     */
    var isNewAddress = false
        private set
    /**
     * Comes from the IS_EDIT_ADDRESS extra. When true, the address is loaded by addressId instead
     * of built blank, and the form-ready camera move targets the address itself at zoom 17.
     */
    var isEditingAddress = false
        private set
    private var isPreselected = false
    /**
     * Store id handed to AddressObject. It is null unless the checkout case or the
     * edit-in-store-context case in initFromIntent matches.
     */
    private var storeId: String? = null
    /**
     * Read from the intent only when editing. The delete dialog is shown only while it is
     * non-null.
     */
    var addressId: String? = null
        private set
    var store: Store? = null
        private set

    // When set, the next map load centers on selectedLocation
    var useDeviceLocation = false

    // When set, the next map load centers on autoPlacesLocation
    var useAutoPlacesLocation = false
    /**
     * Accuracy of the last fix, truncated to whole metres. It is -1 before any fix and 0 after the
     * GPS provider is disabled.
     */
    var gpsAccuracy = -1
    /**
     * Address being edited or created. initFromIntent assigns it before the map and the observers
     * can read it.
     */
    lateinit var address: Address
    lateinit var addressObject: AddressObject
    lateinit var locationManager: LocationManager
    lateinit var binding: ActivityBinding
    lateinit var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>

    /**
     * These request codes let onActivityResult tell the autocomplete screen apart from the system
     * location settings.
     */
    private var addressRequestCode = 1
    private var locationSettingsRequestCode = 6
    /**
     * Looked up lazily because the fragment exists only after setContentView has inflated the
     * layout in onCreate.
     */
    private val mapFragmentLazy = lazy {
        supportFragmentManager.findFragmentById(R.id.googleMap) as SupportMapFragment
    }
    private val mapFragment: SupportMapFragment by mapFragmentLazy
    /**
     * Address kind, taken from the ADDRESS_KEY extra or the default. For a new address it is also
     * the key used to look up the title in AddressNamesConstants.
     */
    private var addressKey: String = IntentExtras.DEFAULT_ADDRESS_KEY

    // سياق وأداوات الموقع/الخريطة
    val mapViewModel: MapMainViewModel by ViewModelLazy(
        MapMainViewModel::class,
        ViewModelStoreProvider(this),
        DefaultViewModelFactoryProvider(this),
        CreationExtrasProvider(null, this)
    )
    /**
     * Null until onMapReady. The search-result observer uses this to choose between loading the
     * map and animating it.
     */
    private var googleMap: GoogleMap? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Listener currently registered with LocationManager. Keeping it lets re-registration and
     * onDestroy remove it first, so only one stays active.
     */
    private var activeLocationListener: LocationListener? = null
    /**
     * Guards observeViewModel. Without it, every initFromIntent call from onNewIntent would add
     * another observer to each LiveData.
     */
    private var observersAttached = false
    /**
     * Label sent with address analytics. It becomes "search" after a search result and "Gps" after
     * returning from location settings with GPS on.
     */
    var locationSource: String = "default"

    // ================= Lifecycle =================
    /*
     * وظائف تمهيد وإعداد زمن الحياة
     * تنسيق وإعداد واجهة المستخدم والأحداث
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppController.applyLocale(this)
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy. The two @Subscribe methods receive events only
        // between these calls.
        EventBus.getDefault().register(this)


        // The binding must exist before initFromIntent, which sets its view models and finds the
        // bottom sheet inside it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_address_maps)

        // Registered before the map loads. onMapReady and the location callbacks read the
        // coordinates this observer fills, so the country must arrive first.
        mapViewModel.currentCountry.observe(this, countryObserver())

        // The layout holds both a Huawei and a Google map fragment. Removing the Huawei one leaves
        // only the Google map.
        supportFragmentManager.beginTransaction()
            .remove(supportFragmentManager.findFragmentById(R.id.huaweiMap) as com.huawei.hms.maps.SupportMapFragment)
            .commit()

        initFromIntent()
    }

    /**
     * setIntent makes the new extras visible to initFromIntent, which then rebuilds all address
     * state. Observers stay single thanks to observersAttached.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        initFromIntent()
    }

    /**
     * Must run after addressObject is assigned, because that object is passed in. Observers attach
     * only on the first call.
     */
    private fun syncViewModelState() {
        mapViewModel.onGpsAccuracyChanged(gpsAccuracy)
        mapViewModel.setupAddressEditor(isNewAddress,hasStoreContext,isStoreCheckout,isPreselected,storeId,isEditingAddress,addressObject)
        observeViewModel(mapViewModel)
    }

    /**
     * Stopping location updates here keeps the listener from touching the activity after it is
     * gone. Dismissing an open address-type dialog keeps its window from outliving the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        activeLocationListener?.let { locationManager.removeUpdates(it) }
        activeLocationListener = null

        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // LocationPermissionHelper receives the request code and grant results for this activity.
        LocationPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }
    // ========================
    // Activity Lifecycle
    // ========================

    fun initFromIntent() {

        // Runs on every onCreate and onNewIntent. It re-reads every extra and replaces the
        // address, storeId and bottom-sheet callback, so each step must tolerate being repeated.
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager

        // When the shared name map is empty, it is seeded with a single default entry. This lets a
        // new address under the default key get the home title.
        if (AppController.AddressNamesConstants.isEmpty()) {
            AppController.AddressNamesConstants = ArrayMap()
            val indexName = IntentExtras.DEFAULT_ADDRESS_KEY
            val name = resources.getString(R.string.deafult_home_title)
            val desc = resources.getString(R.string.deafult_home_description)
            val addressName = AddressName(indexName, desc, null, null, name)
            AppController.AddressNamesConstants[addressName.key] = addressName
        }

        val intent = intent
        isStoreCheckout = intent.getBooleanExtra(IntentExtras.IS_STORE_CHECKOUT, false)
        hasStoreContext = intent.getBooleanExtra(IntentExtras.HAS_STORE_CONTEXT, false)
        isEditingAddress = intent.getBooleanExtra(IntentExtras.IS_EDIT_ADDRESS, false)

        addressKey = intent.getStringExtra(IntentExtras.ADDRESS_KEY) ?: IntentExtras.DEFAULT_ADDRESS_KEY
        // Editing loads the stored address by id. Otherwise a blank Address gets kind = addressKey
        // and the title registered for that key. Example: the default key gets the home title,
        // while an unknown key gets "".
        if (isEditingAddress) {
            addressId = intent.getStringExtra("addressId")
            address = OrderUtils.getCurrentAddressInfo(true, addressId)
        } else {
            address = Address()
            address.kind = addressKey

            val name = if (AppController.AddressNamesConstants.isNullOrEmpty()) {
                getString(R.string.deafult_home_title)
            } else {
                AppController.AddressNamesConstants[addressKey]?.title ?: ""
            }
            address.title = name
        }

        isNewAddress = intent.getBooleanExtra(IntentExtras.IS_NEW_ADDRESS, false)
        isPreselected = intent.getBooleanExtra(IntentExtras.IS_PRESELECTED, false)
        if (isStoreCheckout) {
            // The store arrives as a JSON string in SELECTED_STORE_CHECKOUT and is parsed with
            // Gson.
            store = GsonInstrumentation.fromJson(Gson(),intent.getStringExtra("SELECTED_STORE_CHECKOUT") , Store::class.java)
        }

        // Checkout uses the parsed store's id, or "" when missing. In store context, the current
        // store id is used only when editing and the edited address id equals addressEntity's id,
        // compared case-sensitively. Everything else gives null. Example: edited "a1" against
        // entity "a1" gives the store id, while "A1" against "a1" gives null.
        storeId = when {
            isStoreCheckout -> store?.getStoreId().orEmpty()
            hasStoreContext && AppController.currentStore != null -> {
                if (!AppController.currentStore!!.getStoreId().isNullOrEmpty()
                    && mapViewModel.addressEntity.value != null
                    && isEditingAddress
                    && address != null
                ) {
                    val addressIdToEdit = address.addressId
                    val selectedAddress = mapViewModel.addressEntity.value
                    if (addressIdToEdit.equals(selectedAddress?.id, ignoreCase = false)) {
                        AppController.currentStore!!.getStoreId()
                    } else {
                        null
                    }
                } else {
                    null
                }
            }

            else -> null
        }


        addressObject = AddressObject(address, storeId, isEditingAddress)

        // Saves the five boolean extras under "intentScreenData", rebuilt from the intent rather
        // than from the fields.
        putScreenData(this, "intentScreenData", buildScreenData(intent))


        binding.setViewModel(mapViewModel)
        binding.mapEditAddressLayout.setViewModel(mapViewModel)
        // The form is reset before the new flags and AddressObject are pushed in, so nothing from
        // a previous intent carries over.
        mapViewModel.resetAddressForm()

        syncViewModelState()
        // Cleared before the map loads. setLocationCenterEvent moves the camera only when this
        // later becomes true.
        mapViewModel.formReady.value = false
        loadMapAsync()

        // The sheet is found from the root view of the edit layout, so its id must exist somewhere
        // in the activity's view tree.
        bottomSheetBehavior = BottomSheetBehavior.from<FrameLayout>(binding.mapEditAddressLayout.content.rootView.findViewById(ViewIds.bottom_sheet))
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Dragging is immediately turned into expanded, so the user cannot drag the sheet
                // closed. Only the saveButtonEnabled observer collapses it.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * Arguments are store checkout, store context, edit, preselected and new, in that order, with
     * both string slots left empty.
     */
    private fun buildScreenData(intent: Intent): MapMainViewModel.AddressFormState {
        return MapMainViewModel.AddressFormState(
            intent.getBooleanExtra(IntentExtras.IS_STORE_CHECKOUT, false),
            intent.getBooleanExtra(IntentExtras.HAS_STORE_CONTEXT, false),
            intent.getBooleanExtra(IntentExtras.IS_EDIT_ADDRESS, false),
            intent.getBooleanExtra(IntentExtras.IS_PRESELECTED, false),
            intent.getBooleanExtra(IntentExtras.IS_NEW_ADDRESS, false),
            "",
            ""
        )
    }
    // ========================
    // Map / Location
    // ========================

    override fun onMapReady(googleMap: GoogleMap) {
        // Picks the first camera target by priority. First comes a pending search place, whose
        // flag is cleared so it applies once. Next is the selected address while useDeviceLocation
        // stays set. Then comes the last GPS fix, if both its coordinates differ from the country
        // centre. Last is the country centre at zoom 5. Example: a fix (24.7, 46.7) against centre
        // (24.0, 45.0) gives the fix at zoom 17. A fix sharing either coordinate with the centre
        // falls back to the country view.
        Logger.log("onMapReady")
        this.googleMap = googleMap

        val cameraPosition: CameraPosition
        when {
            useAutoPlacesLocation -> {
                useAutoPlacesLocation = false
                cameraPosition = CameraPosition.Builder()
                    .target(autoPlacesLocation)
                    .zoom(17f)
                    .build()
            }
            useDeviceLocation -> {
                cameraPosition = CameraPosition.Builder()
                    .target(selectedLocation!!)
                    .zoom(17f)
                    .build()
            }
            lastKnownGpsLocation.latitude != centerCountryLocation.latitude &&
                    centerCountryLocation.longitude != lastKnownGpsLocation.longitude -> {
                cameraPosition = CameraPosition.Builder()
                    .target(LatLng(lastKnownGpsLocation.latitude, lastKnownGpsLocation.longitude))
                    .zoom(17f)
                    .build()
            }
            else -> {
                cameraPosition = CameraPosition.Builder()
                    .target(centerCountryLocation)
                    .zoom(5f)
                    .build()
            }
        }

        // After this, every settled camera position, whether user-driven or animated, reaches
        // onCameraIdle and gets geocoded.
        googleMap.setOnCameraIdleListener(this)
        googleMap.setOnCameraMoveListener(this)
        this.googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

        // Location tracking starts only with fine permission. Without it, the camera stays on the
        // target chosen above.
        if (hasFineLocationPermission()) {
            requestLastLocation()
            requestLocationUpdates2()
        }
    }

    @SuppressLint("MissingPermission")
    private fun requestLastLocation() {
        if (hasFineLocationPermission()) {
            // The last known location can be null when no recent fix exists, and then nothing
            // changes.
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            fusedLocationClient?.lastLocation?.addOnSuccessListener(this) { location: Location? ->
                if (location != null) {
                    lastKnownGpsLocation = LatLng(currentCenterLocation.latitude, currentCenterLocation.longitude)
                    updateLocation(location)
                }
            }
        }
    }

    /**
     * Makes the fix the new centre and last GPS point, and reports its accuracy. While
     * useDeviceLocation is set, the camera stays put and the selected address is geocoded instead
     * of the fix.
     */
    private fun updateLocation(location: Location) {
        currentCenterLocation = LatLng(location.latitude, location.longitude)
        lastKnownGpsLocation = currentCenterLocation
        gpsAccuracy = location.accuracy.toInt()

        mapViewModel.onGpsAccuracyChanged(gpsAccuracy)

        if (!useDeviceLocation) {
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(currentCenterLocation, 17f), 2000, null)
            syncLocationToViewModel(currentCenterLocation)
        } else {
            syncLocationToViewModel(selectedLocation!!)
        }
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates2() {
        val locationListener: LocationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                Logger.log("onLocationChanged")
                // If permission was revoked while listening, it asks again instead of using the
                // fix.
                if (!isLocationPermissionGranted()) {
                    LocationPermissionHelper.enableMyLocationWithPermissionCheck(this@GoogleAddressMapsActivity)
                } else {
                    gpsAccuracy = location.accuracy.toInt()
                    mapViewModel.onGpsAccuracyChanged(gpsAccuracy)

                    // Same handling as updateLocation. The camera follows the fix unless a
                    // selected address is pinned.
                    currentCenterLocation = LatLng(location.latitude, location.longitude)
                    lastKnownGpsLocation = currentCenterLocation
                    if (!useDeviceLocation) {
                        googleMap?.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(currentCenterLocation, 17f), 2000, null)
                        syncLocationToViewModel(currentCenterLocation)
                    } else {
                        syncLocationToViewModel(selectedLocation!!)
                    }
                }
            }

            override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

            // When the provider comes back, the hint is shown and a last location is fetched right
            // away, without waiting for the next update.
            override fun onProviderEnabled(provider: String) {
                Logger.log("onProviderEnabled")
                mapViewModel.showFindLocationHint()
                requestLastLocation()
            }

            override fun onProviderDisabled(provider: String) {
                Logger.log("onProviderDisabled")
                // A value of 0 marks GPS as switched off, which is distinct from the -1 used
                // before any fix.
                gpsAccuracy = 0
                mapViewModel.onGpsAccuracyChanged(gpsAccuracy)
            }
        }

        activeLocationListener?.let { locationManager.removeUpdates(it) }
        activeLocationListener = locationListener
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, 2000, 10f, locationListener)
    }

    @SuppressLint("MissingPermission")
    fun restartLocationTracking() {
        googleMap?.isMyLocationEnabled = false
        requestLastLocation()
        requestLocationUpdates2()
    }

    /**
     * Each call ends in onMapReady, which recomputes the camera target from the current flags.
     * onAddressStateChanged, search results and the return from settings use this to re-centre.
     */
    private fun loadMapAsync() {
        mapFragment.getMapAsync(this)
    }
    // ========================
    // Address / Stores / Branches
    // ========================
    private fun addressStoresResultEvent(): Observer<AddressStoresResult> = Observer { result ->
        val address = result!!.address
        // Store names are built from the result's store list, which must be non-null.
        val stores = mapViewModel.getMixpanelStoreNames(result.stores!!)
        try {

            val geocoder = Geocoder(this, Locale("en", "US"))
            val tempAddress = geocoder.getFromLocation(address.latitude!!.toDouble(), address.longitude!!.toDouble(), 1)

            // An empty geocoder result sends no analytics event.
            if (tempAddress!!.isNotEmpty()) {
                val firstAddress = tempAddress[0]
                Logger.log("tempAddress.subLocality > " + firstAddress.subLocality)
                Logger.log("tempAddress.countryName > " + firstAddress.countryName)
                Logger.log("tempAddress.locality > " + firstAddress.locality)

                // isNewAddress holds the IS_EDIT_ADDRESS extra: an added address sends full place
                // details and store list; an edited one sends only source and coordinates.
                if (!isNewAddress) {

                    // The added event carries locality, country, country code and sub-locality,
                    // the store names, the source and coordinates, plus a fixed true flag.
                    AddressEventHelper.getInstance().trackAddressAdded(
                        firstAddress.locality,
                        firstAddress.countryName,
                        true,
                        firstAddress.countryCode,
                        firstAddress.subLocality,
                        stores,
                        locationSource,
                        firstAddress.latitude,
                        firstAddress.longitude
                    )
                } else {
                    // The edited event carries only the source and the geocoded coordinates.
                    AddressEventHelper.getInstance().trackAddressEdited(
                        locationSource,
                        firstAddress.latitude,
                        firstAddress.longitude
                    )
                }

            }

        } catch (e: IOException) {
        } catch (e: IllegalArgumentException) {
        }
    }
    // ========================
    // User Actions (UI)
    // ========================
    fun onChooseTypeClicked(view: View) {
        // Bound from the layout. Each tap opens the address-type dialog or closes it.
        toggleAddressTypeDialog()
    }

    /**
     * Opens the dialog when none exists and closes it when one does. Every close path resets
     * dialog to null, so the next call builds a fresh one.
     */
    private fun toggleAddressTypeDialog() {
        if (dialog == null) {
            dialog = Dialog(this)
            // requestFeature has to be called before setContentView, or the window throws.
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            dialog!!.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Bound to the same mapViewModel, so picking a type edits the shared form state.
            val addressTypeBinding = DataBindingUtil.inflate<SelectAddressTypeBinding>(
                LayoutInflater.from(this), R.layout.select_address_type_layout, null, false)
            addressTypeBinding.setViewModel(mapViewModel)
            dialog!!.setContentView(addressTypeBinding.root)

            dialog!!.setOnDismissListener { dialog = null }
            val addressesMapSaveAddressBtn = dialog!!.findViewById<GeneralFlatButtonText>(R.id.save_button)
            // Save closes the dialog before refreshAddressFields, so the form updates after the
            // picker is gone.
            addressesMapSaveAddressBtn.setOnClickListener {
                dialog!!.dismiss()
                dialog = null
                mapViewModel.refreshAddressFields()
            }
            dialog!!.show()
        } else {
            dialog!!.dismiss()
            dialog = null
        }
    }

    // ========================
    // Observers / ViewModel
    // ========================
    private fun observeViewModel(mapViewModel: MapMainViewModel) {
        // Attaches each observer once for the activity's lifetime.
        if (observersAttached) return
        observersAttached = true

        mapViewModel.closeEvent.observe(this, finishActivityEvent())
        mapViewModel.addressSavedEvent.observe(this, refresAddressEvent())
        mapViewModel.searchClickEvent.observe(this, autocompletRequestEvent())
        mapViewModel.gpsDialogEvent.observe(this, openLocationSettingsEvent())
        mapViewModel.confirmClickEvent.observe(this, gpsEnabledEvent())
        mapViewModel.selectedAddressEvent.observe(this, addressOutOfCoverageEvent())
        mapViewModel.saveButtonEnabled.observe(this, updateBottomSheetStateEvent())
        mapViewModel.formReady.observe(this, setLocationCenterEvent())
        mapViewModel.selectedAddressState.observe(this, onAddressStateChanged())
        mapViewModel.showCloseEvent.observe(this, deleteAddressEvent())
        mapViewModel.addressWithStores.observe(this, addressStoresResultEvent())
        mapViewModel.place.observe(this, overlaySearchResultEvent())
        mapViewModel.location.observe(this, reverseGeocodeResultEvent())
        mapViewModel.message.observe(this, showToastEvent())
    }

    private fun countryObserver(): Observer<CountryEntity> = Observer { entity ->
        centerCountryLocation = LatLng(entity.landingLocation.latitude, entity.landingLocation.longitude)
        currentCenterLocation = centerCountryLocation
        lastKnownGpsLocation = centerCountryLocation
        autoPlacesLocation = centerCountryLocation
    }

    private fun finishActivityEvent(): Observer<Boolean> = Observer { shouldFinish ->
        if (shouldFinish == true) finish()
    }

    private fun refresAddressEvent(): Observer<Boolean> = Observer { refreshRequested ->
        if (refreshRequested == true) {
            // Posts on the default EventBus for other subscribers.
            EventBus.getDefault().post(RefreshAddressEvent())
        }
    }

    private fun autocompletRequestEvent(): Observer<Boolean> = Observer { requestAutocomplete ->
        if (requestAutocomplete == true) {
            // The result is handled in onActivityResult under addressRequestCode.
            val intent = Intent(this, AutocompleteActivity::class.java)
            startActivityForResult(intent, addressRequestCode)
        }
    }

    private fun openLocationSettingsEvent(): Observer<Boolean> = Observer { shouldOpenSettings ->
        if (shouldOpenSettings == true) {
            // onActivityResult handles the return under locationSettingsRequestCode.
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivityForResult(intent, locationSettingsRequestCode)
        }
    }

    private fun gpsEnabledEvent(): Observer<Boolean> = Observer { gpsEnabled ->
        if (gpsEnabled == true) {
            // Clearing this lets the next fix move the camera instead of staying on a selected
            // address.
            useDeviceLocation = false
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (isLocationPermissionGranted()) {
                    requestLastLocation()
                    requestLocationUpdates2()
                } else {
                    LocationPermissionHelper.enableMyLocationWithPermissionCheck(this)
                }
            } else {
                // This triggers openLocationSettingsEvent, which opens the system location
                // settings.
                mapViewModel.gpsDialogEvent.value = true
            }
        }
    }

    /**
     * Shows an out-of-coverage dialog. The positive "list stores" action is hidden during store
     * checkout. When shown, it saves the address anyway through saveAddressRequest(true).
     */
    private fun addressOutOfCoverageEvent(): Observer<Address> = Observer { outOfCoverageInfo ->
        if (outOfCoverageInfo != null) {
            // التعامل مع خروج العنوان عن نطاق التغطية

            val titleDialog = getString(R.string.title_support_address)
            val messageDialog = getString(R.string.content_address_alert_title)
            // The store name is appended after a space only when a store is known.
            val bodyDialog = getString(R.string.out_of_coverage_area) + (this.store?.getName()?.let { " $it" } ?: "")
            val listStoresText = getString(R.string.list_stores)
            val changeAddressText = getString(R.string.change_address_new)


            val dialogBuilder = DialogBuilder(this)
            dialogBuilder.setLayout(R.layout.dialog_main_ui)
                .setTitle(titleDialog)
                .setSubtitle(messageDialog)
                .setMessage(bodyDialog)
                .setPositiveText(listStoresText)
                .setNegativeText(changeAddressText)
                .setCancelable(true)
                .setPositiveVisibility(if (!isStoreCheckout) View.VISIBLE else View.GONE)
                .setOnPositiveClick {

                    dialogBuilder.getDialog().dismiss()
                    mapViewModel.saveAddressRequest(true)
                }
                .setOnNegativeClick { dialogBuilder.getDialog().dismiss() }.build().show()

        }
    }

    private fun updateBottomSheetStateEvent(): Observer<Boolean> = Observer { updateBottomsheetState ->
        if (updateBottomsheetState == true) {
            // Expanded while the save button is enabled. Any other value, including null,
            // collapses the sheet.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    private fun setLocationCenterEvent(): Observer<Boolean> = Observer { setLocationCenter ->
        if (setLocationCenter == true) {
            // A new address shows the whole country at zoom 5. Editing zooms to the stored address
            // at 17, which needs non-null coordinates.
            if (!isEditingAddress) {
                googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        centerCountryLocation,
                        5f
                    ), 2000, null
                )
            } else {
                googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            address.latitude!!.toDouble(),
                            address.longitude!!.toDouble()
                        ), 17f
                    ), 2000, null
                )
            }
        }
    }

    private fun onAddressStateChanged(): Observer<Address> = Observer { address ->
        if (address != null) {

            // Pins the camera to this address. onMapReady then targets selectedLocation, and later
            // GPS fixes geocode it instead of moving the map.
            useDeviceLocation = true
            Logger.log("addressId > ${address.addressId} > getCurrentAddressInfo > ${address.location}")
            selectedLocation = LatLng(address.latitude!!.toDouble(), address.longitude!!.toDouble())
            useDeviceLocation = true
            // Reloading the map makes onMapReady re-centre on selectedLocation.
            loadMapAsync()
        }
    }

    private fun deleteAddressEvent(): Observer<Boolean> = Observer { delete ->
        if (delete == true && addressId != null) {

            // When exactly one address remains, the dialog becomes a notice. Cancel is hidden, the
            // positive button reads OK, and pressing it only dismisses.
            var bodyDialog = getString(R.string.delete_address_body)
            var positiveText = getString(R.string.delete)

            // Visibility of the cancel button; it is hidden when only one address remains
            var isLastAddress = View.VISIBLE
            if (OrderUtils.getAddresses().size == 1) {
                bodyDialog = getString(R.string.delete_address_body_last)
                positiveText = getString(R.string.ok)
                isLastAddress = View.GONE
            }


            val dialogBuilder = DialogBuilder(this)
            dialogBuilder.setLayout(R.layout.dialog_main_ui).setTitle(getString(R.string.delete_address_title))
                .setMessage(bodyDialog).setPositiveText(positiveText).setNegativeButtonVisibility(isLastAddress)
                .setNegativeText(getString(R.string.cancel)).setOnPositiveClick {

                    // Deletion runs only when the cancel button is visible, that is, when more
                    // than one address exists.
                    if (isLastAddress == View.VISIBLE) {
                        mapViewModel.deleteAddress()
                    }
                    dialogBuilder.getDialog().dismiss()
                }.setOnNegativeClick { dialogBuilder.getDialog().dismiss() }.build().show()
        }
    }

    private fun reverseGeocodeResultEvent(): Observer<GeocodeResult> = Observer { result ->
        mapViewModel.loadingVisible.set(false)

        // A null result shows the error text. Otherwise the address text is shown and the details
        // are forwarded. The zoom is reported in both cases.
        if (result == null) {
            mapViewModel.statusMessage.set(getString(R.string.get_adress_error_msg))
            mapViewModel.contentVisible.set(true)

        } else {
            Logger.log(result.toString())
            mapViewModel.contentVisible.set(true)
            mapViewModel.statusMessage.set(result.address)
            mapViewModel.onLocationDetailsReceived(result)
        }

        googleMap?.let {
            it.cameraPosition?.zoom?.let { zoom -> mapViewModel.onZoomChanged(zoom) }
        }
    }

    private fun overlaySearchResultEvent(): Observer<SearchResult> = Observer { result ->
        val latLng = run {
            val lat = result.latitude?.toDouble() ?: return@run null
            val lng = result.longitude?.toDouble() ?: return@run null
            LatLng(lat, lng)
        }

        if (latLng != null) {
            autoPlacesLocation = latLng
            locationSource = "search"
            // Before the map is ready, the place is queued for onMapReady through
            // useAutoPlacesLocation. Once ready, the camera animates, and geocoding and the
            // distance check run immediately.
            if (googleMap == null) {
                useAutoPlacesLocation = true
                loadMapAsync()
            } else {
                googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(latLng, 17f), 2000, null
                )
                syncLocationToViewModel(latLng)
                // Distance is measured between the chosen place and the last GPS fix.
                mapViewModel.checkLocationDistance(
                    latLng.latitude,
                    latLng.longitude,
                    lastKnownGpsLocation.latitude,
                    lastKnownGpsLocation.longitude
                )
            }
        }
    }

    private fun showToastEvent(): Observer<String> = Observer { message ->
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
    // ========================
    // Permissions
    // ========================
    private fun isLocationPermissionGranted(): Boolean {
        // Only fine location counts as granted.
        return hasFineLocationPermission()
    }

    private fun hasFineLocationPermission(): Boolean {
        return androidx.core.content.ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
    }
    // ========================
    // Activity Result
    // ========================
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The autocomplete result is acted on only with RESULT_OK and a non-empty place string.
        // The settings return is handled whatever the result code is.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == addressRequestCode && resultCode == RESULT_OK) {
            val address = data?.getStringExtra(IntentExtras.AUTOCOMPLETE_ADDRESS)
            if (address == null || address.isEmpty()) {
                return
            }
            // The place details come back through the place LiveData to overlaySearchResultEvent.
            mapViewModel.loadPlaceDetails(address)
        } else if (requestCode == locationSettingsRequestCode) {
            // Acts only if GPS is now on. After 1000 ms on the main looper, it reloads the map,
            // marks the source as GPS, and for a new address posts confirmClickEvent, so
            // gpsEnabledEvent starts tracking.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                Handler(mainLooper).postDelayed({
                    loadMapAsync()
                    locationSource = "Gps"
                    if (!isEditingAddress) {
                        mapViewModel.confirmClickEvent.postValue(true)
                    }
                }, 1000)
            }
        }
    }

    /**
     * The only route to reverse geocoding. The result returns through the location LiveData to
     * reverseGeocodeResultEvent.
     */
    private fun syncLocationToViewModel(lng: LatLng) {
        mapViewModel.loadAddressFromCoordinates(lng.latitude, lng.longitude)
    }

    /**
     * Also fires after programmatic animateCamera calls, so every GPS or search re-centre ends
     * here. The final centre is geocoded and compared with the last fix.
     */
    override fun onCameraIdle() {
        Logger.log("onCameraIdle > enter")
        if (googleMap != null) {
            currentCenterLocation = googleMap!!.cameraPosition.target
            syncLocationToViewModel(currentCenterLocation)
            mapViewModel.checkLocationDistance(
                currentCenterLocation.latitude,
                currentCenterLocation.longitude,
                lastKnownGpsLocation.latitude,
                lastKnownGpsLocation.longitude
            )
            val mzoom = googleMap?.cameraPosition?.zoom
            Logger.log("zoooooom  > mMap $mzoom")
            googleMap?.let {
                it.cameraPosition?.zoom?.let { zoom -> mapViewModel.onZoomChanged(zoom) }
            }
        } else {
            Logger.log("onCameraIdle > mMap null")
        }
    }

    override fun onCameraMove() {
        // Shows loading and hides the content while the camera moves. reverseGeocodeResultEvent
        // reverses this.
        mapViewModel.loadingVisible.set(true)
        mapViewModel.contentVisible.set(false)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideKeyboardEvent(hideKeyboardEvent: HideKeyboardEvent) {
        // Clears the search field on HideKeyboardEvent. The keyword view must be in the current
        // layout.
        val keyword: CEditText = findViewById(ViewIds.keyword)
        keyword.text!!.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateGpsAccuracyWidget(updateGpsAccuracyWidget: UpdateGpsAccuracyEvent) {
        // Re-sends the stored accuracy so the widget can redraw without a new fix.
        mapViewModel.onGpsAccuracyChanged(gpsAccuracy)
    }

}
