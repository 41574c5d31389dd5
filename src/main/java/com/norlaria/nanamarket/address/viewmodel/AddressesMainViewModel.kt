package com.norlaria.nanamarket.address.viewmodel

import android.content.Context
import android.content.Intent
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.address.model.AddressRequest
import com.norlaria.nanamarket.map.AddressMapsActivity
import com.norlaria.nanamarket.nanalocation.NanaLocation
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket_v2.enities.AddressResponse
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import db.AddressRepository
import eb.ApiException
import eb.ApiException2
import eb.NetworkErrorException
import eb.TimeoutException2
import hb.AddressAnalytics
import lb.MutableLiveEvent
import lj.ClearActiveAddressUseCase
import lj.GetActiveAddressUseCase
import nana.client.address.boundaries.entities.AddressEntity
import ov.valueOrNull
import p9.OrderUtils
import sa.pellario.home.presentation.HomeActivity
import su.GetAddressShowTitleUseCase
import su.GetAddressTypeDetailedMessageUseCase
import su.GetLocationTextUseCase
import su.IsCompleteAddressUseCase
import su.LocationTextRequest
import su.SetActiveAddressUseCase
import t7.CheckoutConfig
import t7.DeleteAddressException
import u7.AddressDistanceChecker
import am.GuestUserChecker
import vl.LocaleProvider
import ya.ActivationKeys
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@Instrumented
class AddressesMainViewModel @Inject constructor(
    private val context: Context,
    private val addressRepository: AddressRepository,
    private val setActiveAddressUseCase: SetActiveAddressUseCase,
    private val getActiveAddressUseCase: GetActiveAddressUseCase,
    private val getLocationTextUseCase: GetLocationTextUseCase,
    private val isCompleteAddressUseCase: IsCompleteAddressUseCase,
    private val getAddressShowTitleUseCase: GetAddressShowTitleUseCase,
    private val getAddressTypeDetailedMessageUseCase: GetAddressTypeDetailedMessageUseCase,
    private val clearActiveAddressUseCase: ClearActiveAddressUseCase
) : ViewModel() {

    private val disposables by lazy { fh.a_2() }

    private val errorMessageState by lazy { MutableLiveEvent<String>() }

    private val loadingState by lazy { MutableLiveEvent<Boolean>() }
    private val selectedAddressState by lazy { MutableLiveEvent<Address>() }
    private val addressListState by lazy { MutableLiveEvent<ArrayList<Address>>() }
    private var currentLocationAddress: Address = Address()

    val addressResult = MutableLiveEvent<Address>()

    val addressUpdateResult = MutableLiveEvent<Address>()

    private var eventState = MutableLiveEvent<Any>()
    private var addressState = MutableLiveEvent<Address>()

    var isCheckoutFlow: Boolean = false
    private var isSelectionMode: Boolean = false

    private var currentCheckoutStore: Store? = null
    private var storeId: String? = null
    private var selectedAddress: Address? = null

    private var deletedAddressId: String? = null
    private val showProgressLayout = ObservableBoolean()
    val showNoInternetLayout = ObservableBoolean()
    val showLoading = ObservableBoolean()
    val showContent = ObservableBoolean()
    val navigateBack = MutableLiveEvent<Boolean>()

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
     */
    private fun navigateToHome() {
        val homeIntent = Intent(context, HomeActivity::class.java)
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(homeIntent)
        navigateBack.n(true)
    }

    var checkoutConfig: CheckoutConfig? = null


    fun setSelectionMode(isSelectionMode: Boolean) {
        this.isSelectionMode = isSelectionMode
    }

    /**
     * The list is copied into a new ArrayList before it is published.
     */
    private fun onAddressesLoaded(result: List<Address>) {
        showNoInternetLayout.set(false)
        showContent.set(true)
        showLoading.set(false)
        getAddressListState().l(ArrayList(result))
    }

    /**
     * Hides loading first, whatever the outcome. In checkout, a supported address becomes the
     * checkout address and is cached. An unsupported one is published on addressResult instead.
     * Outside checkout, the active address is set only when not in selection mode, or when no
     * active address exists yet. Selection mode with an active address does nothing further here.
     */
    private fun handleSelectedAddress(result: AddressResponse) {
        showLoading.set(false)
        if (isCheckoutFlow) {
            if (result.isSupported()) {
                ActivationKeys.TempSelectedAddressCheckout = selectedAddress
                OrderUtils.cacheAddress(ActivationKeys.TempSelectedAddressCheckout, "")

                // selectedAddress was assigned before validation started, so these non-null
                // assertions hold on this path.
                gy.a_2.a("Checkout > TempSelectedAddressCheckout >  " + ActivationKeys.TempSelectedAddressCheckout!!.getAddressId())
                if (isCompleteAddress(ActivationKeys.TempSelectedAddressCheckout!!)) {
                    val mapIntent = Intent(context, AddressMapsActivity::class.java)
                    mapIntent.putExtra("addressId", selectedAddress!!.getAddressId())
                    mapIntent.putExtra(ActivationKeys.EXTRA_IS_EDIT_MODE, true)
                    mapIntent.putExtra(ActivationKeys.EXTRA_IS_CHECKOUT, true)
                    mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(mapIntent)
                } else {
                    navigateBack.l(true)
                }
            } else {
                addressResult.l(result.getAddress())
            }
        } else if (!isCheckoutFlow && !isSelectionMode ||
            (!isCheckoutFlow && isSelectionMode && getCurrentSelectedAddress() == null)
        ) {
            // Supported or not, the address is made active and navigation back waits until it is
            // stored.
            if (result.isSupported()) {
                setActiveAddress(result.getAddress()) {
                    navigateBack.n(true)
                }
            } else {
                setActiveAddress(result.getAddress()) {
                    navigateBack.n(true)
                }
            }
        }
    }

    /**
     * The saved address is cached, and in checkout the home screen is started.
     */
    private fun onAddressSaved(result: Address) {
        selectedAddress = result
        OrderUtils.cacheAddress(selectedAddress, "")
        if (isCheckoutFlow) {
            navigateToHome()
        }
    }

    /**
     * deletedAddressId was set before the request was made. A checkout address with that id is
     * dropped. If it was the active address, that is cleared before the loading event fires. The
     * result's address is always published.
     */
    private fun onAddressDeleted(result: DeleteAddressException) {
        if (isCheckoutFlow && ActivationKeys.TempSelectedAddressCheckout != null && ActivationKeys.TempSelectedAddressCheckout!!.getAddressId()
                .equals(deletedAddressId)
        ) {
            ActivationKeys.TempSelectedAddressCheckout = null
        }


        val currentSelectedAddress = getCurrentSelectedAddress()
        gy.a_2.a("mDeletedAddressId  >$deletedAddressId: ${currentSelectedAddress?.getId()}")
        if (deletedAddressId.equals(currentSelectedAddress?.getId())) {
            clearActiveAddress()
            getLoadingState().l(true)
        }

        getSelectedAddressState().l(result.getAddress())
    }


    /**
     * Loading stays shown until the success or error handler clears it.
     */
    fun loadAddresses() {
        showLoading.set(true)
        val disposable = addressRepository
            .getAddresses()
            .q(sh.a_2.a())
            .i(eh.a_2.a())
            .n(
                { result -> onAddressesLoaded(result) },
                { e -> onErrorLoadData(e) }
            )
        disposables.c(disposable)
    }


    fun onAddressSelected(address: Address, store: Store?) {

        currentCheckoutStore = store
        selectedAddress = address
        storeId = store?.getStoreId()
        gy.a_2.a("mCurrentCheckoutStore > $currentCheckoutStore")
        gy.a_2.a("handleAddressSelected > " + address.getAddressId())

        // A null id marks an address that is not persisted. Unless its kind has a primaryConfigMap
        // entry, the tap does nothing.
        if (address.getAddressId() == null) {
            /** It means address is a saved configured one in app controller but not yet a persisted one in DB*/
            if (address.getKind() != null && AppController.primaryConfigMap.get(address.getKind()) != null) {
                val mapIntent = Intent(context, AddressMapsActivity::class.java)
                mapIntent.putExtra(ActivationKeys.EXTRA_IS_CHECKOUT, isCheckoutFlow)
                mapIntent.putExtra(ActivationKeys.EXTRA_IS_SELECTION_MODE, isSelectionMode)
                mapIntent.putExtra(ActivationKeys.EXTRA_ADDRESS_KIND, address.getKind())
                val gson = Gson()
                // A null store is serialised by Gson as the string "null".
                mapIntent.putExtra("SELECTED_STORE_CHECKOUT", gson.toJson(store, Store::class.java))
                mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(mapIntent)


            }

        } else {

            if (isCheckoutFlow) {
                showLoading.set(true)
                validateAddress(address, storeId)

            } else if (isSelectionMode && getCurrentSelectedAddress() != null) {
                val mapIntent = Intent(context, AddressMapsActivity::class.java)
                mapIntent.putExtra("addressId", address.getAddressId())
                mapIntent.putExtra(ActivationKeys.EXTRA_IS_EDIT_MODE, true)

                mapIntent.putExtra(ActivationKeys.EXTRA_IS_SELECTION_MODE, true)
                mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(mapIntent)

            } else {
                AddressAnalytics.getInstance().logAddressSelected(address)
                showLoading.set(true)
                validateAddress(address, storeId)
            }

        }
    }


    private fun validateAddress(address: Address, storeId: String?) {
        val disposable = addressRepository.validateAddress(address, storeId)
            .q((sh.a_2.a()))
            .i((eh.a_2.a()))
            .n(
                { result -> handleSelectedAddress(result) },
                { e -> onErrorLoadData(e) }
            )

        disposables.c(disposable)
    }


    /**
     * Holds at most one address per kind. Each kind starts with an empty placeholder, so every
     * category appears even without a saved address. A later address of the same kind replaces an
     * earlier one. In selection mode, the current-location slot is never added, and a
     * current-location address removes it. Unknown kinds are skipped and not cached. The cache is
     * cleared first, so it holds only addresses from this list.
     */
    fun groupAddressesByType(result: ArrayList<Address>): androidx.collection.a_2<String, Address> {
        val addressesMap =
            androidx.collection.a_2<String, Address>()
        OrderUtils.clearCachedAddresses()
        val currentLocationNewAddressCategory = Address()
        currentLocationNewAddressCategory.setKind(ActivationKeys.KIND_CURRENT_LOCATION)

        val cityNewAddressCategory = Address()
        cityNewAddressCategory.setKind(ActivationKeys.KIND_CITY)

        val storeNewAddressCategory = Address()
        storeNewAddressCategory.setKind(ActivationKeys.KIND_STORE)

        val otherNewAddressCategory = Address()
        otherNewAddressCategory.setKind(ActivationKeys.KIND_OTHER)


        if (!isSelectionMode) {
            addressesMap.put(ActivationKeys.KIND_CURRENT_LOCATION, currentLocationNewAddressCategory)
        }
        addressesMap.put(ActivationKeys.KIND_CITY, cityNewAddressCategory)
        addressesMap.put(ActivationKeys.KIND_STORE, storeNewAddressCategory)
        addressesMap.put(ActivationKeys.KIND_OTHER, otherNewAddressCategory)

        for (address in result) {
            if (address.getKind() != null) {
                when {
                    address.getKind() == ActivationKeys.KIND_CURRENT_LOCATION -> {
                        if (!isSelectionMode) {
                            addressesMap.put(ActivationKeys.KIND_CURRENT_LOCATION, address)
                        } else {
                            addressesMap.remove(ActivationKeys.KIND_CURRENT_LOCATION)
                        }
                        OrderUtils.cacheAddress(address, "AddressesMainViewModel")
                    }
                    address.getKind() == ActivationKeys.KIND_CITY -> {
                        addressesMap.put(ActivationKeys.KIND_CITY, address)
                        OrderUtils.cacheAddress(address, "AddressesMainViewModel")
                    }
                    address.getKind() == ActivationKeys.KIND_STORE -> {
                        addressesMap.put(ActivationKeys.KIND_STORE, address)
                        OrderUtils.cacheAddress(address, "AddressesMainViewModel")
                    }
                    address.getKind() == ActivationKeys.KIND_OTHER -> {
                        addressesMap.put(ActivationKeys.KIND_OTHER, address)
                        OrderUtils.cacheAddress(address, "AddressesMainViewModel")
                    }
                }
            } else {
                // A null kind is treated as a city, and the input address is changed to match. For
                // example, the list [city A, city B, no-kind C] leaves C in the city slot.
                address.setKind(ActivationKeys.KIND_CITY)
                addressesMap.put(ActivationKeys.KIND_CITY, address)
                OrderUtils.cacheAddress(address, "AddressesMainViewModel")

            }

        }

        return addressesMap
    }

    /**
     * The title comes from the kind's config entry and falls back to the current-location string.
     * Both manual flags are sent as 0.
     */
    fun saveLocationAddress(address: Address) {

        val entry = AppController.primaryConfigMap.get(address.getKind())
        var title = entry?.getTitle() ?: context.getString(R.string.current_location)


        var request = AddressRequest()
        request.setKind(address.getKind())
        // A missing latitude or longitude is sent as 0.0.
        request.setLatitude(address.getLatitude()?.toDouble() ?: 0.0)
        request.setLongitude(address.getLongitude()?.toDouble() ?: 0.0)
        request.setTitle(title)
        request.setLocation(address.getLocation())
        request.setManuallyUpdateTitle(0)
        request.setManualLocation(0)
        request.setZip_code(address.getZipCode())
        request.setCity(address.getCity())
        request.setState(address.getState())
        request.setAccuracy(address.getAccuracy())

        val disposable = addressRepository
            .saveAddress(request)
            .q((sh.a_2.a()))
            .i((eh.a_2.a()))
            .n(
                { result -> onAddressSaved(result) },
                { e -> onErrorLoadData(e) }
            )
        disposables.c(disposable)
    }

    fun getSelectedAddressLive(): LiveData<Address> = getSelectedAddressState()

    fun getLoadingLive(): LiveData<Boolean> = getLoadingState()


    /**
     * Only the supported flag is taken from the response, as 1 for true and 0 for false.
     * firstResponse is mutated and returned.
     */
    private fun mergeAddressResponses(
        firstResponse: Address,
        secondResponse: AddressResponse
    ): Address {
        firstResponse.setIsSupported(if (secondResponse.isSupported()) 1 else 0)
        return firstResponse
    }


    fun saveAddress(address: Address) {
        val request = AddressRequest()

        request.setKind(address.getKind())
        request.setLatitude(address.getLatitude()?.toDouble() ?: 0.0)
        request.setLongitude(address.getLongitude()?.toDouble() ?: 0.0)
        request.setTitle(address.getTitle())
        request.setManuallyUpdateTitle(address.getManuallyUpdateTitle())
        request.setManualLocation(address.getManualLocation())
        request.setAccuracy(address.getAccuracy())
        // The address id is compared against the current-location kind constant. A match sends no
        // address id and leaves the type fields unset.
        if (address.getAddressId().equals(ActivationKeys.KIND_CURRENT_LOCATION)) {  // update current location
            request.setAddress_id(null)
        } else {
            request.setAddress_id(address.getAddressId())
            //update user address

            val newAddress = checkAddressDistance(address, true)
            request.setType_first_info(newAddress.getTypeFirstInfo())
            request.setType_second_info(newAddress.getTypeSecondInfo())
            request.setType(newAddress.getType()?.toString())


        }
        // Guests are only validated, never saved. Any failure still publishes the address, marked
        // unsupported.
        if (GuestUserChecker.isGuest(LocaleProvider.getLocale())) {
            val disposable = addressRepository.validateAddress(address, storeId)
                .q(sh.a_2.a())
                .i(eh.a_2.a())
                .n({ result ->
                    address.setIsSupported(if (result.isSupported()) 1 else 0)
                    addressUpdateResult.l(address)
                }, { _ ->
                    address.setIsSupported(0)
                    addressUpdateResult.l(address)
                })
            disposables.c(disposable)
        } else {
            // The lambda keeps the saved Address and stamps it with the validation's supported
            // flag. The distance check then runs with false, so an unsupported result also loses
            // its type fields. On any error the original address is published with isSupported 0.
            val disposable = addressRepository.saveAddress(request)
                .q(sh.a_2.a())
                .u(
                    addressRepository.validateAddress(address, storeId).q(sh.a_2.a())
                ) { address1, kvResult ->
                    mergeAddressResponses(
                        address1,
                        kvResult
                    )
                }
                .i(eh.a_2.a())
                .n({ address1 ->
                    addressUpdateResult.l(
                        checkAddressDistance(
                            address1,
                            false
                        )
                    )
                }, { _ ->
                    address.setIsSupported(0)
                    addressUpdateResult.l(address)
                })
            disposables.c(disposable)
        }

    }


    /**
     * Clears the type fields and type when either of two things holds. First, the address lies
     * beyond maxRadius from the cached address with the same id. Second, errorHasError is false
     * and the address is marked unsupported (0). maxRadius falls back to 0 without a location
     * config. Missing coordinates, or a missing cached copy, compare as 0.0/0.0. The passed
     * instance is mutated and returned.
     */
    private fun checkAddressDistance(address: Address, errorHasError: Boolean): Address {
        val maxRadius =
            if (AppController.cachedConfig?.getLocationConfig() != null) AppController.cachedConfig?.getLocationConfig()
                ?.getMaxRadius() ?: 0 else 0
        val primaryConfig = OrderUtils.getCachedAddress(address.getAddressId(), "")
        if (AddressDistanceChecker.exceedsDistance(
                address.getLatitude()?.toDouble() ?: 0.0,
                address.getLongitude()?.toDouble() ?: 0.0,
                primaryConfig?.getLatitude()?.toDouble() ?: 0.0,
                primaryConfig?.getLongitude()?.toDouble() ?: 0.0,
                maxRadius
            ) || (address.getIsSupported() == 0 && !errorHasError)
        ) {
            address.setTypeSecondInfo("")
            address.setTypeFirstInfo("")
            address.setType(null)
        }
        return address
    }

    /**
     * onDone runs only after execute finishes. If the ViewModel is cleared first, the coroutine is
     * cancelled and onDone never runs.
     */
    fun setActiveAddress(address: Address, onDone: (() -> Unit)?) {
        viewModelScope.launch {
            setActiveAddressUseCase.execute(address)
            onDone?.invoke()
        }

    }


    /**
     * Blocks the calling thread until the active address is cleared.
     */
    private fun clearActiveAddress() {
        runBlocking {
            clearActiveAddressUseCase.invoke()
        }
    }

    /**
     * Network and timeout errors also show the no-internet layout. Other exception types only hide
     * content and loading, with no message.
     */
    private fun onErrorLoadData(e: Throwable) {
        showContent.set(false)
        showLoading.set(false)

        when (e) {
            is NetworkErrorException, is TimeoutException2 -> {
                showNoInternetLayout.set(true)
                getErrorMessageState().l(e.message)
            }
            is ApiException2 -> getErrorMessageState().l(e.message)
            is ApiException -> getErrorMessageState().l(e.getErrorMessage())
        }
    }

    /**
     * The passed address is mutated in place before it is saved. Accuracy is truncated, so 12.7
     * becomes 12. The address id is left unchanged, so the current-location check in saveAddress
     * depends on it.
     */
    fun onLocationSelected(location: NanaLocation, address: Address) {
        currentLocationAddress = address

        currentLocationAddress.setTitle(context.getString(R.string.current_location))
        currentLocationAddress.setLatitude(location.getLatitude().toString())
        currentLocationAddress.setLongitude(location.getLongitude().toString())
        currentLocationAddress.setAccuracy(location.getAccuracy().toInt())
        currentLocationAddress.setKind(ActivationKeys.KIND_CURRENT_LOCATION)

        saveAddress(currentLocationAddress)
    }


    fun deleteAddress(address: Address) {
        // A second delete issued before the first completes overwrites this id, so the earlier
        // result is matched against the later id.
        deletedAddressId = address.getAddressId()

        val disposable = addressRepository
            .deleteAddress(address).q(sh.a_2.a())
            .i(eh.a_2.a())
            .n(
                { result -> onAddressDeleted(result) },
                { e -> onErrorLoadData(e) }
            )
        disposables.c(disposable)
    }

    fun getAddressList(): LiveData<ArrayList<Address>> = getAddressListState()

    private fun getAddressListState(): MutableLiveEvent<ArrayList<Address>> = addressListState

    private fun getErrorMessageState(): MutableLiveEvent<String> = errorMessageState

    private fun getSelectedAddressState(): MutableLiveEvent<Address> = selectedAddressState

    private fun getLoadingState(): MutableLiveEvent<Boolean> = loadingState


    /**
     * Blocks the calling thread. Returns null when the use case yields no value.
     */
    fun getCurrentSelectedAddress(): AddressEntity? {
        return runBlocking {
            getActiveAddressUseCase.invoke().valueOrNull()
        }
    }

    /**
     * Blocks the calling thread. The current checkoutConfig, possibly null, goes into the request.
     */
    fun getLocationText(address: Address): String {
        return runBlocking {
            getLocationTextUseCase.execute(LocationTextRequest(address, checkoutConfig))
        }

    }

    fun getShowTitle(address: Address): String = runBlocking {
        getAddressShowTitleUseCase.execute(address)
    }

    fun getAddressTypeDetailedMessage(address: Address): String = runBlocking {
        getAddressTypeDetailedMessageUseCase.execute(address)
    }

    fun isCompleteAddress(address: Address): Boolean = runBlocking {
        isCompleteAddressUseCase.execute(address)
    }


}
