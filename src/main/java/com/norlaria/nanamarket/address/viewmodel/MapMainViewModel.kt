/*
 * Backs a map-based address picker and editor: it turns GPS accuracy, map zoom, reverse-geocoded
 * locations and place searches into observable UI state, validates the manual address form, and
 * saves, deletes or activates addresses through the repository and use cases. Callers first run
 * resetAddressForm and setupAddressEditor to fill the shared current address, then the view drives
 * it through the bound click and text-change handlers. A save goes from submitAddress to a store
 * lookup, then to onStoresAddressLoaded, which either saves the address with saveAddressRequest or
 * goes straight to the stores flow. The three entry flags (checkout, profile, new address) decide
 * how that result closes the screen. Each RxJava subscription is kept in one CompositeDisposable
 * that is disposed when the ViewModel is cleared.
 */
package com.norlaria.nanamarket.address.viewmodel

import activeaddress.ClearActiveAddressUseCase
import addressusecases.GetActiveAddressUseCase
import addressdata.AddressObject
import addressdata.DeleteAddressException
import addressusecases.SetActiveAddressUseCase
import addressstores.AddressWithStores
import analytics.AddressAnalytics
import analytics.AddressSource
import android.content.Context
import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.model.AddressRequest
import com.norlaria.nanamarket.login.SplashActivity
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket_v2.enities.AddressLoadResult
import com.norlaria.nanamarket_v2.enities.LocationDetails
import com.norlaria.nanamarket_v2.enities.PlaceDetails
import com.norlaria.nanamarket_v2.enities.PlacePrediction
import xk.CurrentCountryUseCase
import db.AddressRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import errors.ErrorBodyException
import errors.NetworkErrorException
import errors.ServerErrorException
import errors.RequestTimeoutException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import locale.LocaleProvider
import logging.Logger
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.address.data.models.AddressType
import nana.client.countries.boundaries.model.Country
import orders.OrderUtils
import org.json.JSONArray
import outcome.valueOrNull
import sa.pellario.home.presentation.HomeActivity
import utils.ActivationKeys
import utils.AppStateUtils
import javax.inject.Inject
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Hilt supplies the Context, repository and use cases; mContext is used for strings, colors,
 * toasts, screen width and starting HomeActivity.
 */
@HiltViewModel
class MapMainViewModel @Inject constructor(
        private val mContext: Context,
        private val addressRepo: AddressRepository,
        private val setActiveAddressUseCase: SetActiveAddressUseCase,
        private val getSelectedCountryUseCase: CurrentCountryUseCase,
        private val getActiveAddressUseCase: GetActiveAddressUseCase,
        private val clearActiveAddressUseCase: ClearActiveAddressUseCase
) : ViewModel() {

    /**
     * One-shot signals for the host screen; each is set to true on the main thread and read by an
     * observer outside this class.
     */
    val closeEvent = MutableLiveData<Boolean>()
    /**
     * Set to -1 only by goToAllListOfStores, for a new address opened after the splash screen; -1
     * matches Activity.RESULT_OK.
     */
    val resultCode = MutableLiveData<Int>()
    val addressSavedEvent = MutableLiveData<Boolean>()
    val confirmClickEvent = MutableLiveData<Boolean>()
    val searchClickEvent = MutableLiveData<Boolean>()
    val gpsDialogEvent = MutableLiveData<Boolean>()
    /**
     * Becomes true only for a 417 error from the reverse-geocode call and is cleared again when
     * new location details are applied.
     */
    val addressNotFound = ObservableBoolean()
    val showCloseEvent = MutableLiveData<Boolean>()
    val pinVisible = ObservableBoolean()
    val outOfRangeVisible = ObservableBoolean()
    /**
     * Holds one of "Excellent", "weak", "bad" or "disabled"; it is both the key into the GPS
     * message map and the case chosen in applyGpsColorScheme.
     */
    private var gpsQuality: String = ""
    val gpsTextColor = ObservableInt()
    val gpsQualityTitle = ObservableField<String>()
    val gpsQualityDescription = ObservableField<String>()
    /**
     * True while the typed form (title, type and details) is shown. It picks which validation path
     * submitAddress takes and how showAddressDetails splits the columns.
     */
    val manualEntry = ObservableBoolean()
    val leftColumnWidth = ObservableInt()
    val rightColumnWidth = ObservableInt()
    val saveButtonText = ObservableField<String>()
    val dot1Color = ObservableInt()
    val dot2Color = ObservableInt()
    val dot3Color = ObservableInt()
    val dot4Color = ObservableInt()
    val dot5Color = ObservableInt()
    val gpsIconRes = ObservableInt()
    val manIconRes = ObservableInt()
    val loadingVisible = ObservableBoolean()
    val contentVisible = ObservableBoolean()
    val statusMessage = ObservableField<String>()
    val selectedAddressEvent = MutableLiveData<Address>()
    val addressWithStores = MutableLiveData<AddressWithStores>()
    val saveButtonEnabled = MutableLiveData<Boolean>()
    val formReady = MutableLiveData<Boolean>()
    val selectedAddressState = MutableLiveData<Address>()
    val englishLanguage = ObservableBoolean()
    val addressTypeLabel = ObservableField<String>()
    val typeFirstInfo = ObservableField<String>()
    val typeSecondInfo = ObservableField<String>()
    val titleValid = ObservableBoolean()
    val typeSelected = ObservableBoolean()
    val addressTextValid = ObservableBoolean()
    /**
     * Every repository subscription below is added here so onCleared can dispose all of them at
     * once.
     */
    private val disposable: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * This and the holders below are private MutableLiveData, each exposed to the view only
     * through a read-only LiveData getter.
     */
    private val storesHolder by lazy { MutableLiveData<List<PlacePrediction>>() }
    val stores: LiveData<List<PlacePrediction>>
        get() = storesHolder
    private val messageHolder by lazy { MutableLiveData<String>() }
    val message: LiveData<String>
        get() = messageHolder
    private val placeHolder by lazy { MutableLiveData<PlaceDetails>() }
    val place: LiveData<PlaceDetails>
        get() = placeHolder
    private val locationHolder by lazy { MutableLiveData<LocationDetails>() }
    val location: LiveData<LocationDetails>
        get() = locationHolder
    /**
     * The next four flags are set only in setupAddressEditor and then steer the branches of
     * onStoresAddressLoaded, onAddressChosen and goToAllListOfStores.
     */
    private var fromCheckout: Boolean = false
    var existingAddress: Boolean = false
        private set
    private var prefilled: Boolean = false
    private var fromProfile: Boolean = false
    private var newAddress: Boolean = false
    /**
     * Extra query passed with each store lookup; onStoresAddressLoaded sets it to null before its
     * one retry.
     */
    private var locationQuery: String? = null
    /**
     * Must be assigned by resetAddressForm or setupAddressEditor before any handler runs, or
     * reading this lateinit property throws. Handlers change this object in place.
     */
    lateinit var currentSlectedAddress: Address
    private var gpsAccuracy: Int = 0
    val defaultAddressType = ObservableBoolean()
    /**
     * Title captured in setupAddressEditor; submitAddress compares it with the current title to
     * set manuallyUpdateTitle.
     */
    private var defaultTitle: String? = null
    /**
     * Receives the zip code of the latest location details whenever that code is non-null.
     */
    private var pendingLocationNote: String? = null
    var previousScreenName: String? = null
    private var addressObject: AddressObject? = null

    private val currentCountryHolder by lazy { MutableLiveData<Country>() }
    val currentCountry: LiveData<Country>
        get() = currentCountryHolder
    private val addressEntityHolder by lazy { MutableLiveData<AddressEntity>() }
    val addressEntity: LiveData<AddressEntity>
        get() = addressEntityHolder

    /**
     * Fills currentCountry with the first non-null country, then addressEntity with the active
     * address or null. Until this coroutine gets that far, addressEntity.value is null, so the id
     * checks below see no active address.
     */
    init {
        viewModelScope.launch {
            currentCountryHolder.value = getSelectedCountryUseCase().filterNotNull().first()
            addressEntityHolder.value = getActiveAddressUseCase().valueOrNull()
        }
    }

    /**
     * Handles the store-lookup result. When shouldSave is true: from checkout, or for an existing
     * address, it calls saveAddressRequest(false); for a new address outside checkout it uses a
     * temporary address without saving. When false: checkout restores the form and reposts the
     * address; non-profile flows go to the stores list; profile flows go to the stores list if the
     * returned id is the active one, else retry once.
     */
    private fun onStoresAddressLoaded(result: AddressLoadResult) {
        Logger.log("onStoresAddressLoaded  > true")
        if (result.shouldSave)
            if (!fromCheckout)
                if (newAddress) {
                    useTemporaryUserAddress()
                } else {
                    saveAddressRequest(false)
                }
            else
                saveAddressRequest(false)
        else {
            if (fromCheckout) {
                loadingVisible.set(false)
                contentVisible.set(true)
                selectedAddressEvent.value = currentSlectedAddress
            } else if (!fromProfile) {
                saveTemporaryAddress()
            } else {
                if (result.address.addressId == addressEntity.value?.id) {
                    loadingVisible.set(false)
                    contentVisible.set(true)
                    saveTemporaryAddress()
                } else {
                    // Retry once with the pending location query cleared
                    if (!locationQuery.isNullOrEmpty()) {
                        // With the query now null, the second pass through this branch cannot
                        // retry again and ends in saveTemporaryAddress.
                        locationQuery = null
                        submitAddress()
                    } else {
                        saveTemporaryAddress()
                    }
                }
            }
        }
    }

    /**
     * Runs after a delete succeeds. The checkout temp address and the active address are cleared
     * only when their id matches the deleted one. A non-empty message from the response is posted,
     * and then the screen is told to close.
     */
    private fun onDeleteAddressSuccess(response: DeleteAddressException?) {
        if (fromCheckout) {
            val checkoutAddress = ActivationKeys.TempSelectedAddressCheckout
            if (checkoutAddress != null && checkoutAddress.addressId == currentSlectedAddress.addressId) {
                ActivationKeys.TempSelectedAddressCheckout = null
            }
        }
        if (currentSlectedAddress.addressId == addressEntity.value?.id) {
            // Runs synchronously, so the active address is already cleared before closeEvent fires
            // below.
            clearActiveAddress()
        }

        Logger.log("onDeleteAddressSuccess > true")
        if (response != null) {
            if (!response.message.isNullOrEmpty())
                messageHolder.value = response.message
        }
        closeEvent.value = true
    }

    /**
     * Error path for reverse geocoding. Unlike onErrorLoadData it hides both loading and content.
     * Only an ErrorBodyException with status 417 gets a visible result: the not-found state, the
     * server's message and the "no address" button text. Other error types only hide the views.
     */
    private fun handleAddressError(e: Throwable) {
        loadingVisible.set(false)
        contentVisible.set(false)
        when {
            // no message for network, timeout and server errors
            e is NetworkErrorException || e is RequestTimeoutException -> Unit
            e is ServerErrorException -> Unit
            e is ErrorBodyException -> {

                if (e.statusCode == 417) {
                    addressNotFound.set(true)
                    statusMessage.set(e.errorMessage)
                    saveButtonText.set(mContext.getString(R.string.no_address))
                }

            }
        }
    }

    /**
     * Applies a saved address returned by the server: marks it supported, clears its store id and
     * reports a new selection. Checkout stores it as the checkout address and closes. Profile
     * re-activates it only when it is the active address, otherwise it just closes. Any other flow
     * continues to the stores list.
     */
    private fun onAddressChosen(address: Address, isNewAddress: Boolean) {
        currentSlectedAddress = address
        currentSlectedAddress.isSupported = 1
        OrderUtils.setStoreId(currentSlectedAddress, "")
        publishAddressSelection(currentSlectedAddress, isNewAddress)


        if (fromCheckout) {
            ActivationKeys.TempSelectedAddressCheckout = OrderUtils.buildCheckoutAddress(true, currentSlectedAddress.addressId)
            closeEvent.value = true
            addressSavedEvent.value = true
        } else if (fromProfile) {
            if (currentSlectedAddress.addressId == addressEntity.value?.id) {
                OrderUtils.saveSelectedAddress(currentSlectedAddress)
                // closeEvent fires only after the use case finishes, inside the callback.
                setActiveAddress(currentSlectedAddress) { closeEvent.value = true }
            } else {
                closeEvent.value = true
            }
        } else {
            goToAllListOfStores()
        }
    }

    /**
     * Does nothing for an existing address. For a new one it posts it with an empty store list and
     * tracks the source: profile is checked first, so a profile flow counts as PROFILE even when
     * checkout is also set; otherwise non-checkout means LIST_OF_STORES and the rest CHECKOUT.
     */
    private fun publishAddressSelection(address: Address, isNewAddress: Boolean) {
        if (isNewAddress) {
            addressWithStores.value = AddressWithStores(address, ArrayList())
            when {
                fromProfile -> AddressAnalytics.getInstance().trackAddressSelected(address, AddressSource.PROFILE.value)
                fromCheckout.not() -> AddressAnalytics.getInstance().trackAddressSelected(address, AddressSource.LIST_OF_STORES.value)
                else -> AddressAnalytics.getInstance().trackAddressSelected(address, AddressSource.CHECKOUT.value)
            }
        }
    }

    /**
     * Shows the saved address details like type, addresses first and second
     * text, and made the view visible.
     */
    private fun showAddressDetails() {

        updateAddressTypeLabel(currentSlectedAddress.type)
        typeFirstInfo.set(currentSlectedAddress.typeFirstInfo ?: "")
        typeSecondInfo.set(currentSlectedAddress.typeSecondInfo ?: "")
        contentVisible.set(true)
        selectedAddressState.value = currentSlectedAddress
        // Width left after a 60dp margin. In manual mode, for example a remaining width of 900 px
        // gives a left column of 297 px (900 × 0.33) and a right column of 900 − 297 − px(114dp).
        // In map mode the left column takes all 900 and the right gets 0.
        val remainingWidth = AppStateUtils.getScreenWidth(mContext) - AppStateUtils.dpToPx(60)

        if (manualEntry.get()) {
            leftColumnWidth.set((remainingWidth * 0.33).toInt())
            rightColumnWidth.set(remainingWidth - leftColumnWidth.get() - AppStateUtils.dpToPx(114))
            saveButtonText.set(mContext.getString(R.string.save))
            saveButtonEnabled.value = true
        } else {
            leftColumnWidth.set(remainingWidth)
            rightColumnWidth.set(0)
            saveButtonText.set(mContext.getString(R.string.save_the_address))
            saveButtonEnabled.value = false
        }
    }

    /**
     * Maps a quality name to five signal-dot colors and two icons: Excellent lights all five
     * green, weak three orange, bad one red, disabled none. Any other string leaves the previous
     * colors unchanged.
     */
    private fun applyGpsColorScheme(quality: String) {
        when (quality) {
            "Excellent" -> {
                dot1Color.set(ContextCompat.getColor(mContext, R.color.green_dots))
                dot2Color.set(ContextCompat.getColor(mContext, R.color.green_dots))
                dot3Color.set(ContextCompat.getColor(mContext, R.color.green_dots))
                dot4Color.set(ContextCompat.getColor(mContext, R.color.green_dots))
                dot5Color.set(ContextCompat.getColor(mContext, R.color.green_dots))
                gpsIconRes.set(R.drawable.excellent_gps)
                manIconRes.set(R.drawable.excellent_man)
            }

            "weak" -> {
                dot1Color.set(ContextCompat.getColor(mContext, R.color.orange_dots))
                dot2Color.set(ContextCompat.getColor(mContext, R.color.orange_dots))
                dot3Color.set(ContextCompat.getColor(mContext, R.color.orange_dots))
                dot4Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                dot5Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                gpsIconRes.set(R.drawable.week_gps)
                manIconRes.set(R.drawable.week_man)
            }

            "bad" -> {
                dot1Color.set(ContextCompat.getColor(mContext, R.color.bad_red_dots))
                dot2Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                dot3Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                dot4Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                dot5Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                gpsIconRes.set(R.drawable.bad_gps)
                manIconRes.set(R.drawable.bad_man)
            }

            "disabled" -> {
                dot1Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                dot2Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                dot3Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                dot4Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                dot5Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
                gpsIconRes.set(R.drawable.satalite)
                manIconRes.set(R.drawable.disabled_man)
            }
        }
    }

    /**
     * Shared error path for store lookup, save, search, place details and delete. It restores the
     * content view and posts only the server's error-body message; network, timeout and server
     * errors clear the spinner silently.
     */
    private fun onErrorLoadData(e: Throwable) {
        loadingVisible.set(false)
        contentVisible.set(true)
        when {
            // no message for network, timeout and server errors
            e is NetworkErrorException || e is RequestTimeoutException -> Unit
            e is ServerErrorException -> Unit
            e is ErrorBodyException -> {
                messageHolder.value = e.errorMessage
            }
        }
    }

    /**
     * Grades accuracy into a quality name. For example, 30 gives Excellent (≤48), 100 gives weak
     * (49–163) and 200 gives bad (>163). Negative values mean disabled with the pin hidden; 0 is
     * also disabled but shows the pin. Excellent hides the pin, and the other grades show it.
     */
    private fun updateGpsAccuracy(accuracy: Int) {
        Logger.log("checkGpsAccurecyColorAndMsg > $accuracy")
        when {
            accuracy < 0 -> {
                gpsQuality = "disabled"
                gpsTextColor.set(ContextCompat.getColor(mContext, R.color.black_dots))
                pinVisible.set(false)
            }

            accuracy <= 0 -> {
                gpsQuality = "disabled"
                gpsTextColor.set(ContextCompat.getColor(mContext, R.color.black_dots))
                pinVisible.set(true)
            }

            accuracy > 163 -> {
                gpsQuality = "bad"
                gpsTextColor.set(ContextCompat.getColor(mContext, R.color.bad_red_dots))
                pinVisible.set(true)
            }

            accuracy > 48 -> {
                gpsQuality = "weak"
                gpsTextColor.set(ContextCompat.getColor(mContext, R.color.orange_dots))
                pinVisible.set(true)
            }

            else -> {
                gpsQuality = "Excellent"
                gpsTextColor.set(ContextCompat.getColor(mContext, R.color.green_dots))
                pinVisible.set(false)
            }
        }
        val configMap = AppController.GpsAccuracyMessagesConstantsMap
        // Titles, descriptions and the dot colors are updated only when the message map has
        // entries. The lookups are forced non-null, so every quality name set above must be a key
        // in that map.
        if (configMap != null && !configMap.isEmpty()) {
            gpsQualityTitle.set(AppController.GpsAccuracyMessagesConstantsMap.get(gpsQuality)!!.title)
            gpsQualityDescription.set(AppController.GpsAccuracyMessagesConstantsMap.get(gpsQuality)!!.message)
            applyGpsColorScheme(gpsQuality)
        }
    }

    /**
     * Save entry point. In manual mode, checks title, then type, then first detail text, stopping
     * at the first failure and flagging only that field. If all pass, it asks the repository for
     * stores. In map mode from checkout with an existing id, the first tap only switches to the
     * manual form instead of sending a request.
     */
    private fun submitAddress() {
        if (manualEntry.get()) {
            if (currentSlectedAddress.title.isNullOrEmpty()) {
                titleValid.set(false)
            } else if (currentSlectedAddress.type == null) {
                typeSelected.set(false)
                Toast.makeText(mContext, mContext.getString(R.string.choose_address_type), Toast.LENGTH_SHORT).show()
            } else if (currentSlectedAddress.typeFirstInfo.isNullOrBlank()) {
                addressTextValid.set(false)
            } else {
                AddressAnalytics.getInstance().trackSaveClicked()
                contentVisible.set(false)
                loadingVisible.set(true)

                // Recomputed on every submit from the title captured at setup, so the 1 set by
                // onTitleChanged is undone if the user types the original title back.
                if (defaultTitle != currentSlectedAddress.title) {
                    currentSlectedAddress.manuallyUpdateTitle = 1
                } else {
                    currentSlectedAddress.manuallyUpdateTitle = 0
                }
                loadingVisible.set(true)
                contentVisible.set(false)
                addressRepo.getStoresForAddress(currentSlectedAddress, this.locationQuery)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onStoresAddressLoaded(it) }, { onErrorLoadData(it) }).run {
                            disposable.add(this)
                        }
            }


        } else {

            if (fromCheckout && manualEntry.get().not() && currentSlectedAddress.addressId != null) {
                manualEntry.set(true)
                showAddressDetails()
            } else {
                loadingVisible.set(true)
                contentVisible.set(false)
                addressRepo.getStoresForAddress(currentSlectedAddress, this.locationQuery)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onStoresAddressLoaded(it) }, { onErrorLoadData(it) }).run {
                            disposable.add(this)
                        }
            }
        }
    }

    /**
     * Skips saving: restores the content view and goes to the stores flow with the address as it
     * is.
     */
    private fun saveTemporaryAddress() {
        contentVisible.set(true)
        loadingVisible.set(false)
        goToAllListOfStores()
    }

    private fun useTemporaryUserAddress() {
        currentSlectedAddress.isSupported = 1
        // Gives the unsaved address a fixed placeholder id so it can be activated without a server
        // id. It is posted with an empty store list after navigation starts.
        currentSlectedAddress.addressId = "TEMP_USER_ADDRESS"
        OrderUtils.setStoreId(currentSlectedAddress, "")
        goToAllListOfStores()
        addressWithStores.value = AddressWithStores(currentSlectedAddress, ArrayList())
    }

    /**
     * Place autocomplete; results go to stores and failures go through onErrorLoadData.
     */
    fun searchStores(keyword: String) {
        addressRepo.searchPlaces(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ postStoresList(it) }, { this.onErrorLoadData(it) })
                .run { disposable.add(this) }
    }

    /**
     * Blank text (including only spaces) clears the first detail to null and marks it invalid, so
     * submitAddress will stop on it.
     */
    fun onAddressTextChanged(text: CharSequence) {
        if (text.isBlank().not()) {
            currentSlectedAddress.typeFirstInfo = text.toString()
            addressTextValid.set(true)
        } else {
            currentSlectedAddress.typeFirstInfo = null
            addressTextValid.set(false)
        }
    }

    fun onInstructionsChanged(text: CharSequence) {
        // Empty text leaves the earlier instructions in place; the same holds for
        // onManualTitleChanged and the second detail.
        if (text.isNotEmpty()) currentSlectedAddress.instructions = text.toString()
    }

    /**
     * An empty title is stored as "" rather than null, which still fails the isNullOrEmpty check
     * in submitAddress.
     */
    fun onTitleChanged(text: CharSequence) {
        if (text.isNotEmpty()) {
            currentSlectedAddress.title = text.toString()
            currentSlectedAddress.manuallyUpdateTitle = 1
            titleValid.set(true)
        } else {
            currentSlectedAddress.title = ""
            titleValid.set(false)
        }
    }

    fun onManualTitleChanged(text: CharSequence) {
        if (text.isNotEmpty())
            currentSlectedAddress.typeSecondInfo = text.toString()
    }

    fun onPinDismissClicked(v: View) {
        Logger.log("View> ${v.getId()}")
        pinVisible.set(false)
    }

    /**
     * Only the save button; it runs the whole validation and request chain in submitAddress.
     */
    fun onSaveClicked(v: View) {
        submitAddress()
    }

    fun onShowCloseClicked(v: View) {
        Logger.log("View> ${v.getId()}")
        showCloseEvent.value = true
    }

    fun onConfirmClicked(v: View) {
        confirmClickEvent.value = true
    }

    /**
     * Copies the address type label and both detail texts back into the bound fields without
     * changing visibility.
     */
    fun refreshAddressFields() {
        updateAddressTypeLabel(currentSlectedAddress.type)
        typeFirstInfo.set(currentSlectedAddress.typeFirstInfo ?: "")
        typeSecondInfo.set(currentSlectedAddress.typeSecondInfo ?: "")
    }

    fun onLocationEditClicked(v: View) {
        Logger.log("View> ${v.getId()}")
        searchClickEvent.value = true
    }

    fun onPinShown(v: View) {
        Logger.log("View> ${v.getId()}")
        pinVisible.set(true)
    }

    /**
     * Reads the group's checked button instead of the id argument. A checked id not listed below
     * leaves the type as it was, though typeSelected is still set to true.
     */
    fun onAddressTypeChanged(radioGroup: RadioGroup, id: Int) {
        typeSelected.set(true)
        when (radioGroup.checkedRadioButtonId) {
            R.id.office -> currentSlectedAddress.type = AddressType.Office
            R.id.villa -> currentSlectedAddress.type = AddressType.Villa
            R.id.apartment -> currentSlectedAddress.type = AddressType.Apartment
            R.id.compound -> currentSlectedAddress.type = AddressType.Compound
            R.id.shop -> currentSlectedAddress.type = AddressType.Shop
            R.id.school -> currentSlectedAddress.type = AddressType.School
        }
        updateAddressTypeLabel(currentSlectedAddress.type)
        typeFirstInfo.set(currentSlectedAddress.typeFirstInfo ?: "")
        typeSecondInfo.set(currentSlectedAddress.typeSecondInfo ?: "")
    }

    /**
     * Builds the save request from the current address and sends it; fake is not read. Null
     * latitude or longitude is sent as 0.0. A new address with no kind gets the default
     * new-address kind, and existing addresses keep whatever kind they have.
     */
    fun saveAddressRequest(fake: Boolean) {
        val request = AddressRequest()
        contentVisible.set(false)
        loadingVisible.set(true)
        if (existingAddress.not() && currentSlectedAddress.kind == null) {
            currentSlectedAddress.kind = ActivationKeys.newAddressKind
        }
        request.kind = currentSlectedAddress.kind
        request.latitude = currentSlectedAddress.latitude?.toDouble() ?: 0.0
        request.longitude = currentSlectedAddress.longitude?.toDouble() ?: 0.0
        request.title = currentSlectedAddress.title
        request.manuallyUpdateTitle = currentSlectedAddress.manuallyUpdateTitle
        request.manualLocation = currentSlectedAddress.manualLocation
        request.location = currentSlectedAddress.location
        request.zip_code = currentSlectedAddress.zipCode
        request.city = currentSlectedAddress.city
        request.state = currentSlectedAddress.state
        request.type = currentSlectedAddress.type?.toString()
        request.type_first_info = currentSlectedAddress.typeFirstInfo
        request.type_second_info = currentSlectedAddress.typeSecondInfo
        request.instructions = currentSlectedAddress.instructions
        request.accuracy = currentSlectedAddress.accuracy

        // The default placeholder ids are sent as a null id. Because of this, onAddressChosen
        // treats the reply as a new address (null or blank id means new).
        if (currentSlectedAddress.addressId != "ADR_DEFAULT" &&
                currentSlectedAddress.addressId != ActivationKeys.defaultAddressKey) {
            request.address_id = currentSlectedAddress.addressId
        } else {
            request.address_id = null
        }

        addressRepo.saveAddress(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onAddressChosen(it, request.address_id.isNullOrBlank())

                }) { this.onErrorLoadData(it) }
                .run { disposable.add(this) }

    }


    /**
     * Puts each store's named field into a JSON array in list order; an empty list gives an empty
     * array.
     */
    fun getMixpanelStoreNames(stores: List<Store>): JSONArray {
        val storeNames = JSONArray()
        for (store in stores) {
            storeNames.put(store.mixpanel_store_name)
        }
        return storeNames
    }

    /**
     * Reverse-geocodes a point; success only posts the details to location and errors go to
     * handleAddressError.
     */
    fun loadAddressFromCoordinates(latitude: Double, longitude: Double) {
        addressRepo.getLocationDetails(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.postLocationDetails(it) }, { this.handleAddressError(it) })
                .run { disposable.add(this) }
    }

    /**
     * Copies coordinates as strings plus the address text, city, state and zip into the current
     * address, and clears the not-found state. A null zip still overwrites zipCode but leaves
     * pendingLocationNote unchanged.
     */
    fun onLocationDetailsReceived(locationDetails: LocationDetails) {
        currentSlectedAddress.longitude = locationDetails.longitude.toString()
        currentSlectedAddress.latitude = locationDetails.latitude.toString()
        currentSlectedAddress.location = locationDetails.address
        currentSlectedAddress.city = locationDetails.city
        currentSlectedAddress.state = locationDetails.state
        currentSlectedAddress.zipCode = locationDetails.zipCode
        addressNotFound.set(false)
        if (locationDetails.zipCode != null) {
            pendingLocationNote = locationDetails.zipCode
        }
    }

    /**
     * Loads the entry context and the address to edit, replacing the one from resetAddressForm. A
     * new address starts in map mode with save disabled. An existing one opens the manual form
     * when opened from profile, from checkout with manualLocation 1, or for the default kind;
     * otherwise it opens in map mode. Both existing cases then show the details.
     */
    fun setupAddressEditor(
            newAddressFromProfile: Boolean,
            openedFromProfile: Boolean,
            openedFromCheckout: Boolean,
            readOnly: Boolean,
            viaId: String?,
            isExisting: Boolean,
            addressObject: AddressObject
    ) {
        newAddress = newAddressFromProfile
        fromProfile = openedFromProfile
        fromCheckout = openedFromCheckout
        existingAddress = isExisting
        prefilled = readOnly
        locationQuery = viaId
        this.addressObject = addressObject
        currentSlectedAddress = addressObject.address
        this.defaultTitle = currentSlectedAddress.title
        Logger.log("deafultTitle > $defaultTitle")
        defaultAddressType.set(currentSlectedAddress.kind == ActivationKeys.defaultAddressKey)

        if (!existingAddress) {
            // Here the left column takes the full screen width with no margin, unlike
            // showAddressDetails.
            leftColumnWidth.set(AppStateUtils.getScreenWidth(mContext))
            rightColumnWidth.set(0)
            saveButtonText.set(mContext.getString(R.string.save_the_address))
            saveButtonEnabled.value = false
        } else {
            if (fromProfile) {
                manualEntry.set(true)
            } else if ((fromCheckout && currentSlectedAddress.manualLocation == 1) || defaultAddressType.get()) {
                manualEntry.set(true)
            } else {
                manualEntry.set(false)
            }

            showAddressDetails()
        }
    }

    fun loadPlaceDetails(placeId: String) {
        addressRepo.getPlaceDetails(placeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.postPlaceDetails(it) }) { this.onErrorLoadData(it) }
                .run { disposable.add(this) }
    }

    /**
     * Keeps the raw value and refreshes the GPS quality display.
     */
    fun onGpsAccuracyChanged(r: Int) {
        gpsAccuracy = r
        updateGpsAccuracy(r)

    }

    /**
     * Puts the form in its loading state with every field marked valid, all dots black and a fresh
     * empty address. setupAddressEditor is expected to follow.
     */
    fun resetAddressForm() {
        englishLanguage.set(LocaleProvider.getUserModel().language.equals("en", true))
        pinVisible.set(false)
        loadingVisible.set(true)
        contentVisible.set(false)
        titleValid.set(true)
        typeSelected.set(true)
        addressTextValid.set(true)
        statusMessage.set(mContext.getString(R.string.underway_select_the_location))
        gpsTextColor.set(ContextCompat.getColor(mContext, R.color.black_dots))
        currentSlectedAddress = Address()

        dot1Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
        dot2Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
        dot3Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
        dot4Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
        dot5Color.set(ContextCompat.getColor(mContext, R.color.black_dots))
        gpsIconRes.set(R.drawable.satalite)
        manIconRes.set(R.drawable.disabled_man)
    }

    fun showFindLocationHint() {
        loadingVisible.set(true)
        pinVisible.set(false)
        statusMessage.set(mContext.getString(R.string.find_location))
    }


    /**
     * Disposing here stops pending repository callbacks from writing to LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    fun onCloseClicked(v: View) {
        Logger.log("View> ${v.getId()}")
        closeEvent.value = true
    }

    /**
     * Measures the distance in meters between two points with Location.distanceTo. Over 1000 m
     * shows the out-of-range notice and hides the pin; exactly 1000 m counts as in range. For
     * example, 1200 m shows the notice.
     */
    fun checkLocationDistance(fromLat: Double, fromLon: Double, toLat: Double, toLon: Double) {
        val firstLocation = Location("point A")
        firstLocation.latitude = fromLat
        firstLocation.longitude = fromLon

        val secondLocation = Location("point B")
        secondLocation.latitude = toLat
        secondLocation.longitude = toLon
        val distance = firstLocation.distanceTo(secondLocation)
        Logger.log("distance > $distance")
        //Check distance below 1000 meter
        if (distance > 1000.0f) {
            outOfRangeVisible.set(true)
            pinVisible.set(false)
        } else {
            outOfRangeVisible.set(false)
        }

    }


    /**
     * Deletes the current address; success runs onDeleteAddressSuccess and failure shows
     * onErrorLoadData's message.
     */
    fun deleteAddress() {

        addressRepo.deleteAddress(currentSlectedAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this.onDeleteAddressSuccess(it) }) { this.onErrorLoadData(it) }
                .run { disposable.add(this) }
    }

    /**
     * At zoom 15 or more, an existing address in map mode shows the content with "save"; any other
     * case keeps "save the address". Below 15 the content is hidden and the button asks the user
     * to zoom in.
     */
    fun onZoomChanged(zoomValue: Float) {
        if (zoomValue >= 15.0f) {
            if (existingAddress && manualEntry.get().not()) {
                saveButtonText.set(mContext.getString(R.string.save))
                contentVisible.set(true)
            } else {
                saveButtonText.set(mContext.getString(R.string.save_the_address))
            }
        } else {
            contentVisible.set(false)
            saveButtonText.set(mContext.getString(R.string.zoom_map))
        }
    }

    /**
     * Leaves manual mode and re-lays out the details for map mode, which also disables save.
     */
    fun onAddressEditClicked(v: View) {
        manualEntry.set(false)
        showAddressDetails()
    }


    private fun postStoresList(list: List<PlacePrediction>) {
        storesHolder.value = list
    }

    private fun postLocationDetails(details: LocationDetails) {
        locationHolder.value = details
    }

    private fun postPlaceDetails(details: PlaceDetails) {
        placeHolder.value = details
    }

    /**
     * Runs the use case in viewModelScope and then invokes the callback on the main thread. If
     * execute throws, the callback, and with it any closeEvent, never runs.
     */
    private fun setActiveAddress(address: Address, callback: () -> Unit = {}) {
        viewModelScope.launch {
            setActiveAddressUseCase.execute(address)
            callback()
        }
    }

    private fun clearActiveAddress() {
        runBlocking {
            clearActiveAddressUseCase()
        }
    }

    /**
     * Clears the current store, saves the address as selected and activates it, then chooses how
     * to leave. After the splash screen, an existing address closes and a new one returns result
     * -1. Any other flow starts HomeActivity above the back stack and closes.
     */
    private fun goToAllListOfStores() {
        viewModelScope.launch {
            AppController.currentStore = null
            OrderUtils.saveSelectedAddress(currentSlectedAddress)
            setActiveAddress(currentSlectedAddress) {
                if (previousScreenName == SplashActivity::class.java.simpleName) {
                    if (existingAddress) {
                        closeEvent.value = true
                    } else {
                        resultCode.value = -1
                    }
                } else {
                    val intent = Intent(mContext, HomeActivity::class.java)
                    // FLAG_ACTIVITY_NEW_TASK is what Android requires when startActivity is called
                    // on a non-Activity context; CLEAR_TOP reuses an existing HomeActivity and
                    // removes the screens above it.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    mContext.startActivity(intent)
                    closeEvent.value = true
                }
            }
        }
    }

    /**
     * typeId is a string resource id, so a null type falls back to the "choose type" string.
     */
    fun updateAddressTypeLabel(type: AddressType?) {
        val typeText = mContext.resources.getString(type?.typeId ?: R.string.choose_type)
        addressTypeLabel.set(typeText)
    }

    class AddressFormState(
            private val isFirst: Boolean,
            private val isSecond: Boolean,
            private val isThird: Boolean,
            private val isFourth: Boolean,
            private val isFifth: Boolean,
            private val firstText: String?,
            private val secondText: String?
    )
}
