/*
 * Lets the user pick or edit a delivery address by moving a Google map, and forwards every choice
 * to MapMainViewModel. onCreate sets the binding and adds the map fragment, then initFromIntent
 * reads the launch flags, builds the Address and AddressObject and hands them to the view model.
 * After that, LiveData observers turn view model events into camera moves, dialogs, screen
 * launches and finishing. Each camera stop sends its target through loadAddressFromCoordinates,
 * and the geocoded result comes back through the location observer. GPS fixes come from the fused
 * last location and from LocationManager updates; while a saved address is loaded, a fix geocodes
 * that address instead of moving the camera.
 */
package com.norlaria.nanamarket.map

import analytics.AddressEventHelper
import addressstores.AddressWithStores
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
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
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.view.AutocompleteActivity
import com.norlaria.nanamarket.address.viewmodel.MapMainViewModel
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket_v2.enities.LocationDetails
import com.norlaria.nanamarket_v2.enities.PlaceDetails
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
import com.newrelic.agent.android.instrumentation.Instrumented
import utils.ActivationKeys
import com.norlaria.nanamarket.DialogBuilder
import config.ConfigItem
import dagger.hilt.android.AndroidEntryPoint
import r8.ActivityAddressMapsBinding
import r8.SelectAddressTypeLayoutBinding as AddressTypeBinding
import events.FinishAddressEvent
import events.HideKeyboardEvent
import events.UpdateGpsAccuracyWidgetEvent
import screendata.putScreenData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import addressdata.AddressObject
import nana.client.countries.boundaries.model.Country
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.norlaria.nanamarket.R.id as LayoutIds
import orders.OrderUtils
import java.io.IOException
import java.util.Locale

/**
 * Displays a map with selector.
 */
@AndroidEntryPoint(AppCompatActivity::class)
@Instrumented
class AddressMapsActivity : Hilt_AddressMapsActivity(), OnMapReadyCallback,
    GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

    /**
     * Activity-scoped view model shared by the layout binding, the bottom sheet layout, the
     * address-type dialog and every observer, so all of them see the same form state.
     */
    val viewModel: MapMainViewModel by viewModels()
    /**
     * Replaced on each requestLastLocation call; stays null until location permission has been
     * granted once.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Assigned in initFromIntent, which also runs from onNewIntent; reading it before onCreate has
     * reached initFromIntent throws UninitializedPropertyAccessException.
     */
    lateinit var address: Address
    /**
     * Set when a search result arrives before the map exists. onMapReady reads it once, clears it
     * and centers on selectedLatLng instead of the default choice.
     */
    private var needsSearchCamera = false

    /**
     * Resolved on first use, which is after onCreate has added the fragment with commitNow; an
     * earlier lookup would return null and the cast would throw.
     */
    private val mapFragment: SupportMapFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.mapFragmentContainer) as SupportMapFragment
    }

    /**
     * Assigned at the top of initFromIntent; every GPS check and listener registration goes
     * through it.
     */
    lateinit var locationManager: LocationManager
    /**
     * The single GPS listener registered with locationManager; it is removed before a replacement
     * is added and again in onDestroy.
     */
    private var locationListener: LocationListener? = null
    /**
     * Keeps observeViewModel to one run per activity, so onNewIntent does not attach a second set
     * of observers that would fire every handler twice.
     */
    private var observersRegistered = false
    /**
     * The address-type dialog; null means it is not showing. toggleAddressTypeDialog, its save
     * button and its dismiss listener all reset it to null.
     */
    private var dialog: Dialog? = null

    /**
     * Replaced in initFromIntent by the ADDRESS_TYPE extra when that extra is present.
     */
    private var addressTitleKey: String? = ActivationKeys.DEFAULT_ADDRESS_KIND
    private var googleMap: GoogleMap? = null
    private var addressId: String? = null

    /**
     * Becomes true when selectedAddressState delivers an address. While it is true, GPS fixes
     * geocode addressLatLng instead of moving the camera. A confirm click sets it back to false.
     */
    var isAddressLoaded: Boolean = false
        private set
    /**
     * Latest camera target or GPS fix; it starts at the country landing location.
     */
    var currentLatLng: LatLng? = null
    var addressLatLng: LatLng? = null
        private set
    /**
     * Last searched place, or the country landing location before any search; onMapReady uses it
     * when needsSearchCamera is set.
     */
    private var selectedLatLng: LatLng? = null
    /**
     * Reference point passed to checkLocationDistance; 0.0 is sent for each coordinate while it is
     * null.
     */
    var lastLatLng: LatLng? = null
    lateinit var binding: ActivityAddressMapsBinding
    /**
     * Landing location of the current country; used for the zoom 5 camera on new addresses.
     */
    private var countryLocation: LatLng? = null

    /**
     * Request codes that let onActivityResult tell the autocomplete result apart from a return
     * from the location settings screen.
     */
    private val autocompleteRequestCode = 1
    private val locationSettingsRequestCode = 6

    lateinit var mAddressObject: AddressObject
    private var storeId: String? = null
    private var selectedStore: Store? = null

    /**
     * Source label sent with the address tracking events: "default", "search" after a search
     * result, or "Gps" after GPS was turned on from settings.
     */
    var mapSource = "default"
        private set

    private var isSecondaryFlow = false
    var isEditingAddress: Boolean = false
        private set
    private var hasExistingAddress: Boolean = false

    /**
     * -1 until a fix arrives and 0 when the GPS provider is disabled; otherwise the fix accuracy
     * in meters cut to an Int, so 12.7 becomes 12.
     */
    var accuracy: Int = -1

    private var fromCheckout: Boolean = false

    private var fromStoreContext: Boolean = false

    /**
     * Bound in initFromIntent to the bottom sheet inside the edit address layout.
     */
    lateinit var behavior: BottomSheetBehavior<FrameLayout>

    /**
     * Read once on first access in onCreate, so a later onNewIntent does not change the previous
     * screen name.
     */
    private val openFrom: String? by lazy { intent.getStringExtra("OPEN_FROM") }

    /**
     * Reads the launch extras, builds the address being edited and its AddressObject, configures
     * the view model and the bottom sheet. It runs from onCreate and again from onNewIntent, and
     * needs binding to be set already.
     */
    fun initFromIntent() {
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager

        // When the names map is empty, it is seeded with the default kind mapped to the default
        // home title, so the title lookup below can at least find the default key.
        if (AppController.AddressNamesConstants.isEmpty()) {
            AppController.AddressNamesConstants = ArrayMap()

            var configItem = ConfigItem(
                ActivationKeys.DEFAULT_ADDRESS_KIND,
                resources.getString(R.string.deafult_home_title)
            )
            AppController.AddressNamesConstants[configItem.key] = configItem
        }

        fromCheckout = intent.getBooleanExtra(ActivationKeys.FROM_CHECKOUT, false)
        fromStoreContext = intent.getBooleanExtra(ActivationKeys.FROM_STORE_CONTEXT, false)
        hasExistingAddress = intent.getBooleanExtra(ActivationKeys.HAS_ADDRESS, false)

        // A missing ADDRESS_TYPE extra falls back to the default kind.
        addressTitleKey =
            if (intent.getStringExtra(ActivationKeys.ADDRESS_TYPE) == null) ActivationKeys.DEFAULT_ADDRESS_KIND
            else intent.getStringExtra(ActivationKeys.ADDRESS_TYPE)

        // An existing address is loaded by its "addressId" extra. A new one gets the kind, and a
        // title from the names map, or an empty string when the kind has no entry.
        if (hasExistingAddress) {
            addressId = intent.getStringExtra("addressId")
            address = OrderUtils.getCurrentAddressInfo(true, addressId)
        } else {
            address = Address()
            address.kind = addressTitleKey
            if (AppController.AddressNamesConstants == null || AppController.AddressNamesConstants.size == 0) {
                address.title = getString(R.string.deafult_home_title)
            } else {
                address.title = AppController.AddressNamesConstants[addressTitleKey]?.title ?: ""
            }
        }


        isEditingAddress = intent.getBooleanExtra(ActivationKeys.IS_EDIT_ADDRESS, false)
        isSecondaryFlow = intent.getBooleanExtra(ActivationKeys.IS_SECONDARY_FLOW, false)
        // The store arrives as JSON and Gson turns it back into a Store; a missing extra gives
        // null, and the storeId below then becomes "".
        if (fromCheckout) {
            selectedStore = Gson().fromJson(intent.getStringExtra("SELECTED_STORE_CHECKOUT"), Store::class.java)
        }

        // The current store only applies when the edited address is the one the view model holds
        if (fromCheckout) {
            // In checkout, a missing store gives an empty id rather than null. From the store
            // context, current store "s1" is used only when the view model's address id matches
            // address.addressId exactly (case-sensitive); any other case gives null.
            storeId = selectedStore?.getStoreId() ?: ""
        } else if (fromStoreContext && AppController.currentStore != null) {
            val storeIdFromStore = AppController.currentStore?.getStoreId()
            if (!storeIdFromStore.isNullOrEmpty() && viewModel.addressEntity.value != null && hasExistingAddress && address != null) {
                if (address.addressId.equals(viewModel.addressEntity.value?.id, false)) {
                    storeId = AppController.currentStore?.getStoreId()
                } else {
                    storeId = null
                }
            } else {
                storeId = null
            }
        } else {
            storeId = null
        }

        // Bundles the address, the resolved store id and the existing-address flag;
        // refreshViewModel passes it to setupAddressEditor.
        mAddressObject = AddressObject(address, storeId, hasExistingAddress)
        val intent: Intent = intent
        // Screen data is built from the same extras as the flags above, read again from the
        // intent.
        putScreenData(this, "intentScreenData", getIntentScreenData(intent))
        // Both the activity layout and the nested edit address layout bind the same view model.
        // resetAddressForm runs before setupAddressEditor so that a new intent starts from a blank
        // form.
        binding.viewModel = viewModel
        binding.mapEditAddressLayout.viewModel = viewModel
        viewModel.resetAddressForm()

        // Observers are registered only on the first run of initFromIntent, not from onNewIntent.
        refreshViewModel()

        // formReady is cleared before the map is requested; its observer moves the camera only
        // when the view model later sets it to true.
        viewModel.formReady.setValue(false)
        // The map result comes back to onMapReady, which picks the first camera position.
        getMapFragmentAsync()


        // The sheet is looked up from the root view by id, because it belongs to the included edit
        // address layout.
        val bottomSheetLayout = binding.mapEditAddressLayout.content.rootView
            .findViewById<FrameLayout>(LayoutIds.bottom_sheet)
        behavior = BottomSheetBehavior.from(bottomSheetLayout)
        // Dragging is turned straight into expanded, so the user cannot drag the sheet closed;
        // only the saveButtonEnabled observer collapses it.
        behavior.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

    }

    /**
     * Builds the form state from the five launch flags, in the order checkout, store context, has
     * address, secondary flow, edit, with two empty strings after them.
     */
    private fun getIntentScreenData(intent: Intent): MapMainViewModel.AddressFormState {
        return MapMainViewModel.AddressFormState(
            intent.getBooleanExtra(ActivationKeys.FROM_CHECKOUT, false),
            intent.getBooleanExtra(ActivationKeys.FROM_STORE_CONTEXT, false),
            intent.getBooleanExtra(ActivationKeys.HAS_ADDRESS, false),
            intent.getBooleanExtra(ActivationKeys.IS_SECONDARY_FLOW, false),
            intent.getBooleanExtra(ActivationKeys.IS_EDIT_ADDRESS, false),
            "", ""
        )
    }

    /**
     * Sends the current accuracy and the editor setup on every call. Observers are attached only
     * on the first call.
     */
    private fun refreshViewModel() {
        viewModel.onGpsAccuracyChanged(accuracy)
        viewModel.setupAddressEditor(
            isEditingAddress,
            fromStoreContext,
            fromCheckout,
            isSecondaryFlow,
            storeId,
            hasExistingAddress,
            mAddressObject
        )
        if (!observersRegistered) {
            observersRegistered = true
            observeViewModel(viewModel)
        }
    }

    /**
     * Maps each view model stream to its handler. They are observed with this activity as
     * lifecycle owner, so each handler runs only while the activity is started and is removed on
     * destroy.
     */
    private fun observeViewModel(model: MapMainViewModel) {
        model.closeEvent.observe(this, createFinishObserver())
        model.resultCode.observe(this, createResultObserver())
        model.addressSavedEvent.observe(this, createKeyboardObserver())
        model.searchClickEvent.observe(this, createLaunchAutocompleteObserver())
        model.gpsDialogEvent.observe(this, createGpsSettingsObserver())
        model.confirmClickEvent.observe(this, createLocationPermissionObserver())
        model.selectedAddressEvent.observe(this, createOutOfCoverageObserver())
        model.saveButtonEnabled.observe(this, createGpsObserver())
        model.formReady.observe(this, createMoveToSelectedAddressObserver())
        model.selectedAddressState.observe(this, createAddressObserver())
        model.showCloseEvent.observe(this, createDeleteObserver())
        model.addressWithStores.observe(this, createAddressEventObserver())
        model.place.observe(this, createSearchObserver())
        model.location.observe(this, createGeocodedAddressObserver())
        model.message.observe(this, createToastObserver())
    }


    /**
     * The locale is applied before super.onCreate so the inflated views use it. The binding must
     * exist before initFromIntent. commitNow adds the map fragment at once, so the lazy
     * mapFragment can find it in initFromIntent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        AppController.applyLocale(this)

        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        binding =
            DataBindingUtil.setContentView(this@AddressMapsActivity, R.layout.activity_address_maps)
        // The country observer is attached before initFromIntent so countryLocation can be filled
        // before the form asks for the country camera.
        viewModel.currentCountry.observe(this, createCountryObserver())
        viewModel.previousScreenName = openFrom

        supportFragmentManager.beginTransaction()
            .add(R.id.mapFragmentContainer, SupportMapFragment.newInstance())
            .commitNow()

        initFromIntent()

    }

    /**
     * Opens the address-type dialog, or closes it if it is already open.
     */
    fun onChooseTypeClicked(v: View) {
        this.toggleAddressTypeDialog()
    }

    /**
     * Registers a GPS LocationManager listener that keeps accuracy, the current and last positions
     * and the geocoded address up to date as fixes arrive.
     */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates2() {
        val locationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                Logger.log("onLocationChanged")
                // If permission was revoked while listening, the fix is dropped and permission is
                // requested again.
                if (!checkLocationPermission()) {
                    PermissionHelper.enableMyLocationWithPermissionCheck(this@AddressMapsActivity)
                    return
                }

                accuracy = location.getAccuracy().toInt()
                viewModel.onGpsAccuracyChanged(accuracy)
                currentLatLng = LatLng(location.getLatitude(), location.getLongitude())
                lastLatLng = currentLatLng

                // Without a loaded address, the camera flies to the fix at zoom 17 over 2000 ms
                // and the fix is geocoded. With one, addressLatLng is geocoded again; it is set in
                // the same observer that sets isAddressLoaded.
                if (isAddressLoaded == false) {
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(currentLatLng!!, 17f),
                        2000,
                        null
                    )
                    updateLatLng(currentLatLng)
                } else {
                    updateLatLng(addressLatLng!!)
                }
            }

            override fun onProviderDisabled(provider: String) {
                Logger.log("onProviderDisabled")

                // Accuracy 0 tells the accuracy widget that GPS is off.
                accuracy = 0
                viewModel.onGpsAccuracyChanged(accuracy)
            }

            // When GPS comes back on, the view model shows its hint and the last known fix is
            // fetched at once, without waiting for the first update.
            override fun onProviderEnabled(provider: String) {
                Logger.log("onProviderEnabled")
                viewModel.showFindLocationHint()
                requestLastLocation()
            }

            override fun onStatusChanged(s: String, i: Int, bundle: Bundle) {
            }
        }
        // Updates arrive at most every 2000 ms and after at least 10 m of movement. Each call
        // replaces the previously registered listener.
        this.locationListener?.let { locationManager.removeUpdates(it) }
        this.locationListener = locationListener
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, SECOND_PERIOD.toLong(),
            MIN_DISTANCE, locationListener
        )
    }

    /**
     * The map result is delivered to onMapReady. Calling this again re-runs the camera choice
     * there, which the address and search handlers rely on.
     */
    private fun getMapFragmentAsync() {
        mapFragment.getMapAsync(this)
    }


    /**
     * The map's own my-location layer stays off; position comes only from the fused last location
     * and the GPS listener started here.
     */
    @SuppressLint("MissingPermission")
    fun enableMyLocation() {
        googleMap?.setMyLocationEnabled(false)
        requestLastLocation()
        requestLocationUpdates2()
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The permission result is passed on to PermissionHelper, which decides what runs after a
        // grant or a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * Autocomplete returns a place id under SELECTED_DISTRICT, and its details later reach the
     * place observer. On return from settings, GPS is checked whatever the result code; after 1000
     * ms the map is requested again, the source becomes "Gps" and, for a new address, a confirm
     * click is posted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == autocompleteRequestCode && resultCode == Activity.RESULT_OK) {
            val placeId: String? = data?.getStringExtra(ActivationKeys.SELECTED_DISTRICT)
            if (!placeId.isNullOrEmpty()) {
                viewModel.loadPlaceDetails(placeId)
            }
        } else if (requestCode == locationSettingsRequestCode) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // GPS enabled
                Handler(mainLooper).postDelayed({
                    getMapFragmentAsync()
                    mapSource = "Gps"
                    if (!hasExistingAddress) {
                        viewModel.confirmClickEvent.postValue(true)
                    }
                }, 1000)
            }
        }
    }

    /**
     * Opens the place search screen; its result returns to onActivityResult with
     * autocompleteRequestCode.
     */
    private fun createLaunchAutocompleteObserver(): Observer<Boolean> {
        return Observer { view: Boolean? ->
            if (view == true) {
                startActivityForResult(
                    Intent(this, AutocompleteActivity::class.java),
                    autocompleteRequestCode
                )
            }
        }
    }

    /**
     * A place is used only when both latitude and longitude are present; otherwise the result is
     * ignored.
     */
    private fun createSearchObserver(): Observer<PlaceDetails> {
        return Observer { placeDetails: PlaceDetails ->
            val selectedLatLng =
                placeDetails.latitude
                    ?.let { latitude ->
                        placeDetails.longitude?.let { longitude ->
                            LatLng(latitude, longitude)
                        }
                    }

            if (selectedLatLng != null) {
                this@AddressMapsActivity.selectedLatLng = selectedLatLng
                mapSource = "search"

                val map = googleMap
                // With no map yet, the flag makes onMapReady center on the stored selectedLatLng.
                if (map == null) {
                    needsSearchCamera = true
                    getMapFragmentAsync()
                } else {
                    map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(selectedLatLng, 17f),
                        2000,
                        null
                    )
                    updateLatLng(selectedLatLng)
                    // Distance is measured from the searched place to the last fix, or to 0,0 when
                    // there is no fix.
                    viewModel.checkLocationDistance(
                        selectedLatLng.latitude,
                        selectedLatLng.longitude,
                        lastLatLng?.latitude ?: 0.0, lastLatLng?.longitude ?: 0.0
                    )
                }
            }
        }
    }

    /**
     * Shows each message from the view model as a short toast.
     */
    private fun createToastObserver(): Observer<String> {
        return Observer { view: String? ->
            run {
                Toast.makeText(this, view, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Closes the screen when the view model emits true on closeEvent.
     */
    private fun createFinishObserver(): Observer<Boolean> {
        return Observer { view: Boolean? ->
            if (view == true) {
                finish()
            }
        }
    }

    /**
     * Opens the system location settings; the return goes to onActivityResult with
     * locationSettingsRequestCode.
     */
    private fun createGpsSettingsObserver(): Observer<Boolean> {
        return Observer { gpsView: Boolean? ->
            if (gpsView == true) {
                startActivityForResult(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    locationSettingsRequestCode
                )
            }
        }
    }

    /**
     * Sets the result and finishes for every value; a null value throws at the !! cast.
     */
    private fun createResultObserver(): Observer<Int> {
        return Observer { view: Int? ->
            setResult(view!!)
            finish()
        }
    }

    /**
     * Re-sends the stored accuracy when another component asks for the widget to refresh through
     * the event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateGpsAccuracyWidget(updateGpsAccuracyWidget: UpdateGpsAccuracyWidgetEvent) {
        viewModel.onGpsAccuracyChanged(accuracy)
    }

    /**
     * Picks the first camera position, installs the camera listeners and starts location updates
     * if permission is already held.
     */
    override fun onMapReady(gMap: GoogleMap) {
        Logger.log("onMapReady")

        googleMap = gMap

        // Initial camera: searched place, saved address, last fix, or the country's landing location
        val cameraPosition = when {
            needsSearchCamera && selectedLatLng != null -> {
                needsSearchCamera = false
                CameraPosition.Builder().target(selectedLatLng!!).zoom(17f).build()
            }
            // addressLatLng is set together with isAddressLoaded by the address observer.
            isAddressLoaded -> {
                CameraPosition.Builder().target(addressLatLng!!).zoom(17f).build()
            }
            // This branch needs both coordinates of lastLatLng to differ from countryLocation.
            // After the country observer sets both to the same point, it falls through to zoom 5
            // on the country; a later GPS fix elsewhere picks zoom 17 on that fix.
            lastLatLng?.latitude != countryLocation?.latitude
                    && countryLocation?.longitude != lastLatLng?.longitude -> {
                CameraPosition.Builder()
                    .target(LatLng(lastLatLng?.latitude ?: 0.0, lastLatLng?.longitude ?: 0.0))
                    .zoom(17f)
                    .build()
            }
            else -> {
                CameraPosition.Builder()
                    .target(countryLocation ?: LatLng(0.0, 0.0))
                    .zoom(5f)
                    .build()
            }
        }
        // The listeners are set before the animation, so the move marks the form as loading and
        // the stop geocodes the new target.
        gMap.setOnCameraIdleListener(this)
        gMap.setOnCameraMoveListener(this)
        googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

        // Without permission, location waits until a confirm click asks for it.
        if (checkLocationPermission()) {
            requestLastLocation()
            requestLocationUpdates2()
        }
    }

    /**
     * Every camera stop makes the target the current position, geocodes it, checks its distance
     * from lastLatLng and reports the zoom to the view model.
     */
    override fun onCameraIdle() {
        Logger.log("onCameraIdle > enter")
        if (googleMap != null) {
            val target: LatLng = googleMap?.cameraPosition?.target!!
            currentLatLng = target
            updateLatLng(target)
            viewModel.checkLocationDistance(
                currentLatLng?.latitude ?: 0.0,
                currentLatLng?.longitude ?: 0.0,
                lastLatLng?.latitude ?: 0.0, lastLatLng?.longitude ?: 0.0
            )
            Logger.log("zoooooom  > mMap " + googleMap?.cameraPosition?.zoom)
            googleMap?.cameraPosition?.zoom?.let { zoom ->
                viewModel.onZoomChanged(zoom)
            }
        } else {
            Logger.log("onCameraIdle > mMap null")
        }
    }

    /**
     * While the camera moves, the address content is hidden behind the loader; the geocoded
     * address observer sets them back.
     */
    override fun onCameraMove() {
        viewModel.loadingVisible.set(true)
        viewModel.contentVisible.set(false)
    }

    /**
     * Fetches the fused provider's last known location. A null location leaves everything
     * unchanged. The listener is bound to this activity, so it is removed when the activity stops.
     */
    @SuppressLint("MissingPermission")
    private fun requestLastLocation() {
        if (!checkLocationPermission()) return
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        fusedLocationClient?.lastLocation?.addOnSuccessListener(this@AddressMapsActivity) { location ->
            location?.let {
                lastLatLng = LatLng(currentLatLng?.latitude ?: 0.0, currentLatLng?.longitude ?: 0.0)
                onLocationReceived(it)
            }
        }
    }

    /**
     * Same handling as a GPS update: it stores the fix and its accuracy, then either moves the
     * camera to the fix and geocodes it, or geocodes the loaded address instead.
     */
    private fun onLocationReceived(location: Location) {
        currentLatLng = LatLng(location.latitude, location.longitude)
        lastLatLng = currentLatLng
        accuracy = location.accuracy.toInt()
        viewModel.onGpsAccuracyChanged(accuracy)
        if (!isAddressLoaded) {
            googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(currentLatLng!!, 17f),
                2000,
                null
            )
            updateLatLng(currentLatLng)
        } else {
            updateLatLng(addressLatLng!!)
        }
    }

    /**
     * When the form becomes ready, a new address shows the country at zoom 5, which needs
     * countryLocation to be set already; an existing address shows its saved coordinates at zoom
     * 17.
     */
    private fun createMoveToSelectedAddressObserver(): Observer<Boolean> {
        return Observer { view: Boolean? ->
            if (view == true) {
                if (!hasExistingAddress) {
                    googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            countryLocation!!,
                            5.0f
                        ), 2000, null
                    )
                } else if (googleMap != null) googleMap?.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(
                            address.latitude?.toDouble()!!,
                            address.longitude?.toDouble()!!
                        ),
                        17f
                    ), 2000, null
                )
            }
        }
    }

    /**
     * Shows the delete dialog only for an address with an id. When it is the only stored address,
     * the dialog shows the last-address message, an OK button and no cancel button.
     */
    private fun createDeleteObserver(): Observer<Boolean> {
        return Observer { activity: Boolean? ->
            if (activity == true && addressId != null) {
                var deleteMessage: String? = getString(R.string.delete_address_body)
                var deletePos: String? = getString(R.string.delete)
                var deleteNegVisibility = View.VISIBLE
                if (OrderUtils.getAddresses().size == 1) {
                    deleteMessage = getString(R.string.delete_address_body_last)
                    deletePos = getString(R.string.ok)
                    deleteNegVisibility = View.GONE
                }

                val deleteAddressDialog = DialogBuilder(this@AddressMapsActivity)
                deleteAddressDialog.setLayout(R.layout.dialog_main_ui)
                    .setTitle(getString(R.string.delete_address_title))
                    .setMessage(deleteMessage!!)
                    .setPositiveText(deletePos)
                    .setNegativeButtonVisibility(deleteNegVisibility)
                    .setNegativeText(getString(R.string.cancel))
                    .setOnPositiveClick { view: View? ->
                        // The last address cannot be deleted; the dialog only informs then
                        if (deleteNegVisibility == View.VISIBLE) {
                            viewModel.deleteAddress()
                        }
                        deleteAddressDialog.dialog.dismiss()
                    }
                    .setOnNegativeClick { view: View? -> deleteAddressDialog.dialog.dismiss() }
                    .build().show()
            }
        }
    }

    /**
     * Runs on the Default dispatcher because Geocoder.getFromLocation blocks. The saved address is
     * reverse geocoded in en-US, only the first result is used, and an added or edited event is
     * tracked with mapSource. IOException or IllegalArgumentException skips the tracking quietly.
     */
    private fun createAddressEventObserver(): Observer<AddressWithStores> {
        return Observer { c: AddressWithStores? ->
            lifecycleScope.launch(Dispatchers.Default) {
                val address = c!!.address
                val mixpanelStoreNames =
                    viewModel.getMixpanelStoreNames(c.stores)
                try {
                    val geocoder: Geocoder =
                        Geocoder(this@AddressMapsActivity, Locale("en", "US"))

                    val addresses: List<android.location.Address?>? =
                        geocoder.getFromLocation(address.latitude!!.toDouble(), address.longitude!!.toDouble(), 1)
                    if (addresses != null && !addresses.isEmpty()) {
                        val tempAddress: android.location.Address = addresses.get(0)!!
                        Logger.log(
                            "tempAddress.subLocality > " +
                                    tempAddress.subLocality
                        )
                        Logger.log("tempAddress.countryName > " + tempAddress.countryName)
                        Logger.log("tempAddress.locality > " + tempAddress.locality)
                        if (!isEditingAddress) {
                            AddressEventHelper.Companion.getInstance().trackAddressAdded(
                                tempAddress.locality,
                                tempAddress.countryName,
                                true,
                                tempAddress.countryCode,
                                tempAddress.subLocality,
                                mixpanelStoreNames,
                                mapSource, tempAddress.latitude, tempAddress.longitude
                            )
                        } else {
                            AddressEventHelper.Companion.getInstance().trackAddressEdited(
                                mapSource,
                                tempAddress.latitude,
                                tempAddress.longitude
                            )
                        }
                    }
                } catch (ignore: IOException) {
                } catch (ignore: IllegalArgumentException) {
                }
            }
        }
    }

    /**
     * The loader is hidden in both cases. A null result shows the error text; otherwise the
     * address text is shown and the details go to the view model, followed by the current zoom.
     */
    private fun createGeocodedAddressObserver(): Observer<LocationDetails> {
        return Observer { geocodedAddress: LocationDetails? ->
            viewModel.loadingVisible.set(false)
            if (geocodedAddress == null) {
                viewModel.statusMessage.set(getString(R.string.get_adress_error_msg))
                viewModel.contentVisible.set(true)
            } else {
                Logger.log(geocodedAddress.toString())
                viewModel.contentVisible.set(true)
                viewModel.statusMessage.set(geocodedAddress.address)
                viewModel.onLocationDetailsReceived(geocodedAddress)
            }
            googleMap?.cameraPosition?.zoom?.let { zoom ->
                viewModel.onZoomChanged(zoom)
            }
        }
    }

    /**
     * A null position is sent as 0,0; the geocoded result comes back through the location
     * observer.
     */
    private fun updateLatLng(currentLatLng: LatLng?) {
        viewModel.loadAddressFromCoordinates(
            currentLatLng?.latitude ?: 0.0,
            currentLatLng?.longitude ?: 0.0
        )
    }


    /**
     * Any non-null address shows the out-of-coverage dialog. The store name is added after the
     * message with a leading space when a store is selected. The store list button is hidden in
     * checkout; when shown, it closes the dialog and calls saveAddressRequest(true).
     */
    private fun createOutOfCoverageObserver(): Observer<Address> {
        return Observer { activity: Address? ->
            if (activity != null) {
                val transferDialog = DialogBuilder(this@AddressMapsActivity)
                transferDialog.setLayout(R.layout.dialog_main_ui)
                    .setTitle(getString(R.string.title_support_address))
                    .setSubtitle(getString(R.string.content_address_alert_title))
                    .setMessage(getString(R.string.out_of_coverage_area) + (selectedStore?.getName()?.let { " $it" } ?: ""))
                    .setPositiveText(getString(R.string.list_stores))
                    .setNegativeText(getString(R.string.change_address_new))
                    .setCancelable(true)
                    .setPositiveVisibility(
                        if (fromCheckout) View.GONE
                        else View.VISIBLE
                    )
                    .setOnPositiveClick { view: View? ->
                        transferDialog.dialog.dismiss()
                        viewModel.saveAddressRequest(true)
                    }
                    .setOnNegativeClick { view: View? -> transferDialog.dialog.dismiss() }
                    .build().show()
            }
        }
    }

    /**
     * After a save, FinishAddressEvent is posted on the default event bus to its subscribers.
     */
    private fun createKeyboardObserver(): Observer<Boolean> {
        return Observer { addressSavedEvent: Boolean? ->
            if (addressSavedEvent == true) {
                EventBus.getDefault().post(FinishAddressEvent())
            }
        }
    }

    /**
     * Hides the soft keyboard from the focused view; does nothing when no view has focus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideKeyboardEvent(hideKeyboardEvent: HideKeyboardEvent) {
        val view = currentFocus
        if (view != null) {
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Balances the event bus registration from onCreate, stops GPS updates and closes the type
     * dialog so its window does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        locationListener?.let { locationManager.removeUpdates(it) }
        locationListener = null

        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }

    }


    /**
     * A confirm click clears isAddressLoaded so the next fix moves the camera. GPS on with
     * permission starts location; GPS on without permission asks for it; GPS off raises
     * gpsDialogEvent, which opens the settings screen.
     */
    private fun createLocationPermissionObserver(): Observer<Boolean> {
        return Observer { activity: Boolean? ->
            if (activity == true) {
                isAddressLoaded = false
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    if (checkLocationPermission()) {
                        requestLastLocation()
                        requestLocationUpdates2()
                    } else {
                        PermissionHelper.enableMyLocationWithPermissionCheck(this@AddressMapsActivity)
                    }
                } else {
                    viewModel.gpsDialogEvent.setValue(true)
                }
            }
        }
    }

    /**
     * Only fine location counts; coarse permission alone returns false.
     */
    private fun checkLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Back always reports RESULT_CANCELED.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * The sheet expands when saving is enabled and collapses otherwise, including on null.
     */
    private fun createGpsObserver(): Observer<Boolean> {
        return Observer { value: Boolean? ->
            if (value == true) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    /**
     * setIntent comes first so initFromIntent reads the new extras instead of the original ones.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        initFromIntent()
    }

    /**
     * The landing location becomes the current, last and selected point, so until a fix arrives
     * the map and the distance checks use the country.
     */
    private fun createCountryObserver(): Observer<Country> {
        return Observer { country: Country ->
            countryLocation = LatLng(
                country.landingLocation.latitude, country.landingLocation
                    .longitude
            )
            currentLatLng = countryLocation
            lastLatLng = countryLocation
            selectedLatLng = countryLocation
        }
    }

    /**
     * A loaded address sets addressLatLng and asks for the map again, so onMapReady centers on it
     * at zoom 17 and later GPS fixes geocode it instead of moving the camera.
     */
    private fun createAddressObserver(): Observer<Address> {
        return Observer { address: Address? ->
            if (address != null) {
                isAddressLoaded = true

                Logger.log(
                    "addressId > " + address.addressId + " > " +
                            "getCurrentAddressInfo > " + address.location
                )

                addressLatLng =
                    LatLng(
                        address.latitude!!.toDouble(),
                        address.longitude!!.toDouble()
                    )

                isAddressLoaded = true
                getMapFragmentAsync()
            }
        }
    }

    /**
     * The first call builds a full-screen, untitled dialog with a transparent background, bound to
     * the view model; a second call closes it. The window feature is requested before
     * setContentView, as Android requires.
     */
    private fun toggleAddressTypeDialog() {
        if (dialog == null) {

            dialog = Dialog(this)
            dialog!!.getWindow()!!
                .requestFeature(Window.FEATURE_NO_TITLE)
            dialog!!.getWindow()!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            dialog!!.getWindow()!!
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val binding = DataBindingUtil.inflate<AddressTypeBinding>(
                LayoutInflater.from(this), R.layout.select_address_type_layout,
                null, false
            )
            binding.viewModel = viewModel
            dialog!!.setContentView(binding.root)
            dialog!!.setOnDismissListener(
                DialogInterface.OnDismissListener { _: DialogInterface -> dialog = null })
            // Save closes the dialog and asks the view model to refresh the address fields.
            dialog!!.findViewById<View>(R.id.save_button)
                .setOnClickListener { v: View? ->
                    dialog!!.dismiss()
                    dialog = null
                    viewModel.refreshAddressFields()
                }
            dialog!!.show()
        } else {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * GPS updates arrive at most every 2000 ms and after at least 10 m of movement.
     */
    companion object {
        private const val SECOND_PERIOD = 2000
        private const val MIN_DISTANCE = 10f
    }
}
