/*
 * Backs an address list screen. It loads saved addresses, groups them into one slot per kind,
 * saves, validates and deletes addresses, and decides what happens when the user picks one.
 * Repository calls run as RxJava streams on the io scheduler and deliver on the main thread, where
 * handlers update `ObservableBoolean` flags and `MutableLiveEvent` streams for the view. Before
 * `onAddressSelected` runs, the caller sets `isCheckoutFlow` and `setSelectionMode`, because these
 * flags route every later step. The active-address use cases are called through `runBlocking`, so
 * those getters block whichever thread calls them.
 */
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
import maps.MapProvider
import com.norlaria.nanamarket.nanalocation.NanaLocation
import com.norlaria.nanamarket.store.model.Store
import com.norlaria.nanamarket_v2.enities.AddressResponse
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import db.AddressRepository
import activeaddress.ClearActiveAddressUseCase
import addressusecases.GetActiveAddressUseCase
import analytics.AddressAnalytics
import dagger.hilt.android.lifecycle.HiltViewModel
import errors.ErrorBodyException
import errors.NetworkErrorException
import errors.RequestTimeoutException
import errors.ServerErrorException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import livedata.MutableLiveEvent
import nana.client.address.boundaries.entities.AddressEntity
import orders.OrderUtils
import outcome.valueOrNull
import sa.pellario.home.presentation.HomeActivity
import addressusecases.GetAddressShowTitleUseCase
import addressusecases.GetAddressTypeDetailedMessageUseCase
import addressusecases.GetLocationTextUseCase
import addressusecases.IsCompleteAddressUseCase
import addressusecases.LocationTextRequest
import addressusecases.SetActiveAddressUseCase
import addressdata.DeleteAddressException
import locationstatus.LocationStatus
import u7.AddressDistanceChecker
import guest.GuestUserChecker
import locale.LocaleProvider
import logging.Logger
import utils.ActivationKeys
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Every Rx subscription made here is added to `disposables`. Results reach the view through the
 * public events and flags or through activities started on the injected `context`.
 */
@Instrumented
@HiltViewModel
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

    /**
     * Created lazily on the first subscription, which is the first repository call.
     */
    private val disposables by lazy { CompositeDisposable() }

    /**
     * Receives the message text from `onErrorLoadData`; exceptions without a handled type emit
     * nothing here.
     */
    private val errorMessageState = MutableLiveEvent<String>()

    /**
     * Set to true only after a deletion removed the active address, and exposed read-only through
     * `getLoadingLive`.
     */
    private val loadingState = MutableLiveEvent<Boolean>()
    /**
     * Carries the address returned inside the `DeleteAddressException` result of a delete call.
     */
    private val selectedAddressState = MutableLiveEvent<Address>()
    /**
     * Receives a fresh copy of each loaded list, so later changes by the observer do not touch the
     * repository result.
     */
    private val addressListState = MutableLiveEvent<ArrayList<Address>>()
    /**
     * Replaced by the argument in `onLocationSelected`; that caller's object is then mutated in
     * place and saved.
     */
    private var currentLocationAddress: Address = Address()

    /**
     * Emitted only in checkout flow when validation reports the chosen address as unsupported.
     */
    val addressResult = MutableLiveEvent<Address>()

    /**
     * Receives the outcome of `saveAddress`. On any failure it is the input address with
     * `isSupported` set to 0.
     */
    val addressUpdateResult = MutableLiveEvent<Address>()

    private var eventState = MutableLiveEvent<Any>()
    private var addressState = MutableLiveEvent<Address>()

    /**
     * Read by `handleSelectedAddress`, `onAddressSaved` and `onAddressDeleted`, so it must be set
     * before the calls that reach them.
     */
    var isCheckoutFlow: Boolean = false
    private var isSelectionMode: Boolean = false

    /**
     * Together with `storeId`, this is filled by `onAddressSelected`. `storeId` is also sent with
     * the validation calls in `saveAddress`.
     */
    private var currentCheckoutStore: Store? = null
    private var storeId: String? = null
    /**
     * Set by `onAddressSelected` and `onAddressSaved`. `handleSelectedAddress` dereferences it
     * with `!!`, so a validation result must follow a selection.
     */
    private var selectedAddress: Address? = null

    /**
     * Remembered before the delete request so `onAddressDeleted` can compare it with the checkout
     * and active addresses.
     */
    private var deletedAddressId: String? = null
    private val showProgressLayout = ObservableBoolean()
    val showNoInternetLayout = ObservableBoolean()
    val showLoading = ObservableBoolean()
    val showContent = ObservableBoolean()
    val navigateBack = MutableLiveEvent<Boolean>()

    /**
     * `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work from a non-Activity Context. `postValue`
     * then asks the current screen to close.
     */
    private fun navigateToHome() {
        val homeIntent = Intent(context, HomeActivity::class.java)
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(homeIntent)
        navigateBack.postValue(true)
    }

    /**
     * Passed into `LocationTextRequest` by `getLocationText` and not read anywhere else here.
     */
    var checkoutConfig: LocationStatus? = null


    fun setSelectionMode(isSelectionMode: Boolean) {
        this.isSelectionMode = isSelectionMode
    }

    private fun onAddressesLoaded(result: List<Address>) {
        showNoInternetLayout.set(false)
        showContent.set(true)
        showLoading.set(false)
        // Assigning `.value` requires the main thread, which `observeOn(mainThread)` in
        // `loadAddresses` guarantees.
        getAddressListState().value = ArrayList(result)
    }

    /**
     * Routes a validation result. In checkout flow, a supported address is stored as the checkout
     * address; a complete one then opens the map editor, otherwise the screen closes. An
     * unsupported one is emitted on `addressResult`. Outside checkout, either with selection mode
     * off or with no active address, the address becomes active whether or not it is supported,
     * and then the screen closes. In selection mode with an active address, only the loading flag
     * changes.
     */
    private fun handleSelectedAddress(result: AddressResponse) {
        showLoading.set(false)
        if (isCheckoutFlow) {
            if (result.isSupported) {
                // Stored in a global so other screens read the same checkout address, and also
                // cached through `OrderUtils`.
                ActivationKeys.TempSelectedAddressCheckout = selectedAddress
                OrderUtils.cacheAddress(ActivationKeys.TempSelectedAddressCheckout, "")

                Logger.log("Checkout > TempSelectedAddressCheckout >  " + ActivationKeys.TempSelectedAddressCheckout!!.addressId)
                // Blocks while `IsCompleteAddressUseCase` runs.
                if (isCompleteAddress(ActivationKeys.TempSelectedAddressCheckout!!)) {
                    val mapIntent = Intent(context, AddressMapsActivity::class.java)
                    mapIntent.putExtra("addressId", selectedAddress!!.addressId)
                    mapIntent.putExtra(ActivationKeys.EXTRA_IS_EDIT_MODE, true)
                    mapIntent.putExtra(ActivationKeys.EXTRA_IS_CHECKOUT, true)
                    mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(mapIntent)
                } else {
                    navigateBack.value = true
                }
            } else {
                addressResult.value = result.address
            }
        } else if (!isCheckoutFlow && !isSelectionMode ||
            (!isCheckoutFlow && isSelectionMode && getCurrentSelectedAddress() == null)
        ) {
            if (result.isSupported) {
                setActiveAddress(result.address) {
                    navigateBack.postValue(true)
                }
            } else {
                setActiveAddress(result.address) {
                    navigateBack.postValue(true)
                }
            }
        }
    }

    /**
     * The saved address becomes `selectedAddress` and is cached. Only checkout flow restarts at
     * the home screen.
     */
    private fun onAddressSaved(result: Address) {
        selectedAddress = result
        OrderUtils.cacheAddress(selectedAddress, "")
        if (isCheckoutFlow) {
            navigateToHome()
        }
    }

    /**
     * Clears the global checkout address when it is the one just deleted. It then clears the
     * active address if the ids match, and emits the returned address.
     */
    private fun onAddressDeleted(result: DeleteAddressException) {
        if (isCheckoutFlow && ActivationKeys.TempSelectedAddressCheckout != null && ActivationKeys.TempSelectedAddressCheckout!!.addressId
                .equals(deletedAddressId)
        ) {
            ActivationKeys.TempSelectedAddressCheckout = null
        }


        val currentSelectedAddress = getCurrentSelectedAddress()
        Logger.log("mDeletedAddressId  >$deletedAddressId: ${currentSelectedAddress?.id}")
        // Kotlin's nullable `String?.equals` returns true when both sides are null, so a null
        // deleted id matches when there is no active address.
        if (deletedAddressId.equals(currentSelectedAddress?.id)) {
            // Runs `clearActiveAddressUseCase` under `runBlocking` on the main thread before the
            // loading event is raised.
            clearActiveAddress()
            getLoadingState().value = true
        }

        getSelectedAddressState().value = result.address
    }


    /**
     * Shows the loader. Success goes to `onAddressesLoaded` and any error to `onErrorLoadData`.
     */
    fun loadAddresses() {
        showLoading.set(true)
        val disposable = addressRepository
            .getAddresses()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> onAddressesLoaded(result) },
                { e -> onErrorLoadData(e) }
            )
        disposables.add(disposable)
    }


    /**
     * Stores the store and address for the later validation callback, then branches on whether the
     * address is persisted and on the two mode flags.
     */
    fun onAddressSelected(address: Address, store: Store?) {

        currentCheckoutStore = store
        selectedAddress = address
        storeId = store?.getStoreId()
        Logger.log("mCurrentCheckoutStore > $currentCheckoutStore")
        Logger.log("handleAddressSelected > " + address.addressId)

        // Only kinds registered in `AppController.AddressNamesConstants` open the map to create
        // the address; any other unsaved address is ignored.
        if (address.addressId == null) {
            /** It means address is a saved configured one in app controller but not yet a persisted one in DB*/
            if (address.kind != null && AppController.AddressNamesConstants.get(address.kind) != null) {
                val mapIntent = Intent(context, MapProvider.addressMapsActivity())
                mapIntent.putExtra(ActivationKeys.EXTRA_IS_CHECKOUT, isCheckoutFlow)
                mapIntent.putExtra(ActivationKeys.EXTRA_IS_SELECTION_MODE, isSelectionMode)
                mapIntent.putExtra(ActivationKeys.EXTRA_ADDRESS_KIND, address.kind)
                val gson = Gson()
                // The store, which may be null, travels to the map screen as a JSON string.
                mapIntent.putExtra("SELECTED_STORE_CHECKOUT", gson.toJson(store, Store::class.java))
                mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(mapIntent)


            }

        } else {

            // Checkout always validates against the chosen store; `handleSelectedAddress` then
            // decides what happens next.
            if (isCheckoutFlow) {
                showLoading.set(true)
                validateAddress(address, storeId)

            } else if (isSelectionMode && getCurrentSelectedAddress() != null) {
                val mapIntent = Intent(context, AddressMapsActivity::class.java)
                mapIntent.putExtra("addressId", address.addressId)
                mapIntent.putExtra(ActivationKeys.EXTRA_IS_EDIT_MODE, true)

                mapIntent.putExtra(ActivationKeys.EXTRA_IS_SELECTION_MODE, true)
                mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(mapIntent)

            } else {
                // The default path logs analytics before validating, unlike the checkout path.
                AddressAnalytics.getInstance().logAddressSelected(address)
                showLoading.set(true)
                validateAddress(address, storeId)
            }

        }
    }


    /**
     * Sends `storeId` with the request so support is judged for that store; errors share
     * `onErrorLoadData`.
     */
    private fun validateAddress(address: Address, storeId: String?) {
        val disposable = addressRepository.validateAddress(address, storeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> handleSelectedAddress(result) },
                { e -> onErrorLoadData(e) }
            )

        disposables.add(disposable)
    }


    /**
     * Seeds every kind slot with an empty placeholder so each kind is shown even without a saved
     * address. It then lets saved addresses overwrite their slot; a later address of the same kind
     * replaces an earlier one. A null kind is rewritten to city. For example, `[cityA,
     * B(kind=null)]` leaves `B`, now of kind city, in the city slot. Addresses with any other kind
     * are neither placed nor cached.
     */
    fun groupAddressesByType(result: ArrayList<Address>): androidx.collection.ArrayMap<String, Address> {
        val addressesMap =
            androidx.collection.ArrayMap<String, Address>()
        // The cache is emptied first so that it holds only the addresses in `result` after the
        // loop.
        OrderUtils.clearCachedAddresses()
        val currentLocationNewAddressCategory = Address()
        currentLocationNewAddressCategory.kind = ActivationKeys.KIND_CURRENT_LOCATION

        val cityNewAddressCategory = Address()
        cityNewAddressCategory.kind = ActivationKeys.KIND_CITY

        val storeNewAddressCategory = Address()
        storeNewAddressCategory.kind = ActivationKeys.KIND_STORE

        val otherNewAddressCategory = Address()
        otherNewAddressCategory.kind = ActivationKeys.KIND_OTHER


        // In selection mode the current-location slot is left out.
        if (!isSelectionMode) {
            addressesMap.put(ActivationKeys.KIND_CURRENT_LOCATION, currentLocationNewAddressCategory)
        }
        addressesMap.put(ActivationKeys.KIND_CITY, cityNewAddressCategory)
        addressesMap.put(ActivationKeys.KIND_STORE, storeNewAddressCategory)
        addressesMap.put(ActivationKeys.KIND_OTHER, otherNewAddressCategory)

        for (address in result) {
            if (address.kind != null) {
                when {
                    address.kind == ActivationKeys.KIND_CURRENT_LOCATION -> {
                        if (!isSelectionMode) {
                            addressesMap.put(ActivationKeys.KIND_CURRENT_LOCATION, address)
                        } else {
                            // In selection mode a saved current-location address removes its slot
                            // but is still cached below.
                            addressesMap.remove(ActivationKeys.KIND_CURRENT_LOCATION)
                        }
                        OrderUtils.cacheAddress(address, "AddressesMainViewModel")
                    }
                    address.kind == ActivationKeys.KIND_CITY -> {
                        addressesMap.put(ActivationKeys.KIND_CITY, address)
                        OrderUtils.cacheAddress(address, "AddressesMainViewModel")
                    }
                    address.kind == ActivationKeys.KIND_STORE -> {
                        addressesMap.put(ActivationKeys.KIND_STORE, address)
                        OrderUtils.cacheAddress(address, "AddressesMainViewModel")
                    }
                    address.kind == ActivationKeys.KIND_OTHER -> {
                        addressesMap.put(ActivationKeys.KIND_OTHER, address)
                        OrderUtils.cacheAddress(address, "AddressesMainViewModel")
                    }
                }
            } else {
                address.kind = ActivationKeys.KIND_CITY
                addressesMap.put(ActivationKeys.KIND_CITY, address)
                OrderUtils.cacheAddress(address, "AddressesMainViewModel")

            }

        }

        return addressesMap
    }

    fun saveLocationAddress(address: Address) {

        val entry = AppController.AddressNamesConstants.get(address.kind)
        var title = entry?.title ?: context.getString(R.string.current_location)


        var request = AddressRequest()
        request.kind = address.kind
        request.latitude = address.latitude?.toDouble() ?: 0.0
        request.longitude = address.longitude?.toDouble() ?: 0.0
        request.title = title
        request.location = address.location
        request.manuallyUpdateTitle = 0
        request.manualLocation = 0
        request.zip_code = address.zipCode
        request.city = address.city
        request.state = address.state
        request.accuracy = address.accuracy

        val disposable = addressRepository
            .saveAddress(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> onAddressSaved(result) },
                { e -> onErrorLoadData(e) }
            )
        disposables.add(disposable)
    }

    fun getSelectedAddressLive(): LiveData<Address> = getSelectedAddressState()

    fun getLoadingLive(): LiveData<Boolean> = getLoadingState()


    /**
     * Mutates and returns `firstResponse`, turning the boolean flag into 1 or 0.
     */
    private fun mergeAddressResponses(
        firstResponse: Address,
        secondResponse: AddressResponse
    ): Address {
        firstResponse.isSupported = if (secondResponse.isSupported) 1 else 0
        return firstResponse
    }


    /**
     * Builds the save request. The current-location marker id is sent as a null `address_id`; any
     * other id is kept, and its type fields come from `checkAddressDistance(…, true)`.
     */
    fun saveAddress(address: Address) {
        val request = AddressRequest()

        request.kind = address.kind
        request.latitude = address.latitude?.toDouble() ?: 0.0
        request.longitude = address.longitude?.toDouble() ?: 0.0
        request.title = address.title
        request.manuallyUpdateTitle = address.manuallyUpdateTitle
        request.manualLocation = address.manualLocation
        request.accuracy = address.accuracy
        if (address.addressId.equals(ActivationKeys.KIND_CURRENT_LOCATION)) {  // update current location
            request.address_id = null
        } else {
            request.address_id = address.addressId
            //update user address

            val newAddress = checkAddressDistance(address, true)
            request.type_first_info = newAddress.typeFirstInfo
            request.type_second_info = newAddress.typeSecondInfo
            request.type = newAddress.type?.toString()


        }
        // Guests are only validated, never saved. The emitted address is the input with
        // `isSupported` set from the result.
        if (GuestUserChecker.isGuest(LocaleProvider.getUserModel())) {
            val disposable = addressRepository.validateAddress(address, storeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    address.isSupported = if (result.isSupported) 1 else 0
                    addressUpdateResult.value = address
                }, { _ ->
                    address.isSupported = 0
                    addressUpdateResult.value = address
                })
            disposables.add(disposable)
        } else {
            // For registered users, save and validate both run on io, and `zipWith` waits for
            // both. If either fails, the input address is emitted with `isSupported` set to 0.
            val disposable = addressRepository.saveAddress(request)
                .subscribeOn(Schedulers.io())
                .zipWith(
                    addressRepository.validateAddress(address, storeId).subscribeOn(Schedulers.io())
                ) { address1, kvResult ->
                    mergeAddressResponses(
                        address1,
                        kvResult
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ address1 ->
                    addressUpdateResult.value =
                        checkAddressDistance(
                            address1,
                            false
                        )
                }, { _ ->
                    address.isSupported = 0
                    addressUpdateResult.value = address
                })
            disposables.add(disposable)
        }

    }


    /**
     * Clears the type fields when the address lies farther than `maxRadius` from the cached
     * address with the same id, or when it is unsupported and `errorHasError` is false. Missing
     * config gives a radius of 0, and missing coordinates become 0.0. For example, with
     * `isSupported == 0` and `errorHasError == false`, the fields are cleared even within range.
     */
    private fun checkAddressDistance(address: Address, errorHasError: Boolean): Address {
        val maxRadius =
            if (AppController.cachedConfig?.getLocationConfig() != null) AppController.cachedConfig?.getLocationConfig()
                ?.getMaxRadius() ?: 0 else 0
        val primaryConfig = OrderUtils.getCachedAddress(address.addressId, "")
        if (AddressDistanceChecker.exceedsDistance(
                address.latitude?.toDouble() ?: 0.0,
                address.longitude?.toDouble() ?: 0.0,
                primaryConfig?.latitude?.toDouble() ?: 0.0,
                primaryConfig?.longitude?.toDouble() ?: 0.0,
                maxRadius
            ) || (address.isSupported == 0 && !errorHasError)
        ) {
            address.typeSecondInfo = ""
            address.typeFirstInfo = ""
            address.type = null
        }
        return address
    }

    /**
     * Runs in `viewModelScope`, so `onDone` fires only after `execute` returns, and neither runs
     * once the scope is cancelled.
     */
    fun setActiveAddress(address: Address, onDone: (() -> Unit)?) {
        viewModelScope.launch {
            setActiveAddressUseCase.execute(address)
            onDone?.invoke()
        }

    }


    /**
     * Blocks the calling thread until the use case finishes.
     */
    private fun clearActiveAddress() {
        runBlocking {
            clearActiveAddressUseCase.invoke()
        }
    }

    /**
     * Hides content and the loader for every error. Only network and timeout errors show the
     * no-internet layout, and other exception types emit no message.
     */
    private fun onErrorLoadData(e: Throwable) {
        showContent.set(false)
        showLoading.set(false)

        when (e) {
            is NetworkErrorException, is RequestTimeoutException -> {
                showNoInternetLayout.set(true)
                getErrorMessageState().value = e.message
            }
            is ServerErrorException -> getErrorMessageState().value = e.message
            is ErrorBodyException -> getErrorMessageState().value = e.errorMessage
        }
    }

    /**
     * Overwrites the given address with the device fix and the current-location kind, then saves
     * it through `saveAddress`.
     */
    fun onLocationSelected(location: NanaLocation, address: Address) {
        currentLocationAddress = address

        currentLocationAddress.title = context.getString(R.string.current_location)
        currentLocationAddress.latitude = location.latitude.toString()
        currentLocationAddress.longitude = location.longitude.toString()
        currentLocationAddress.accuracy = location.accuracy.toInt()
        currentLocationAddress.kind = ActivationKeys.KIND_CURRENT_LOCATION

        saveAddress(currentLocationAddress)
    }


    fun deleteAddress(address: Address) {
        // Must be set before subscribing, because `onAddressDeleted` reads it.
        deletedAddressId = address.addressId

        val disposable = addressRepository
            .deleteAddress(address).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> onAddressDeleted(result) },
                { e -> onErrorLoadData(e) }
            )
        disposables.add(disposable)
    }

    fun getAddressList(): LiveData<ArrayList<Address>> = getAddressListState()

    private fun getAddressListState(): MutableLiveEvent<ArrayList<Address>> = addressListState

    private fun getErrorMessageState(): MutableLiveEvent<String> = errorMessageState

    private fun getSelectedAddressState(): MutableLiveEvent<Address> = selectedAddressState

    private fun getLoadingState(): MutableLiveEvent<Boolean> = loadingState


    /**
     * Blocks the caller until the use case returns. A failed outcome becomes null through
     * `valueOrNull`, which the selection logic treats the same as having no active address.
     */
    fun getCurrentSelectedAddress(): AddressEntity? {
        return runBlocking {
            getActiveAddressUseCase.invoke().valueOrNull()
        }
    }

    /**
     * Blocks the calling thread, passing the current `checkoutConfig` with the address.
     */
    fun getLocationText(address: Address): String {
        return runBlocking {
            getLocationTextUseCase.execute(LocationTextRequest(address, checkoutConfig))
        }

    }

    /**
     * Blocks the calling thread while the title use case runs.
     */
    fun getShowTitle(address: Address): String = runBlocking {
        getAddressShowTitleUseCase.execute(address)
    }

    /**
     * Blocks the calling thread in the same way.
     */
    fun getAddressTypeDetailedMessage(address: Address): String = runBlocking {
        getAddressTypeDetailedMessageUseCase.execute(address)
    }

    /**
     * Also called from `handleSelectedAddress` on the main thread.
     */
    fun isCompleteAddress(address: Address): Boolean = runBlocking {
        isCompleteAddressUseCase.execute(address)
    }


}
