/*
 * Runs the sign-in and start-up flow for the login screen. Authentication by activation code,
 * refresh token or mobile login goes through RxJava calls on the repository. Each successful login
 * stores its tokens in the user model held by LocaleProvider, then fetches user data and
 * navigation data together and works out which numbered step the screen shows next. Countries and
 * system config load through coroutine use cases in viewModelScope, and results reach the UI
 * through LiveData, live events and ObservableBoolean fields. Rx subscriptions collect in one
 * CompositeDisposable that is disposed in onCleared. The skip path stores a placeholder address
 * with id TEMP_USER_ADDRESS, which getCurrentSkipActiveAddressAndSync can later turn into a
 * server-side address.
 */
package com.norlaria.nanamarket.login.viewmodel

import a9.ConfigUpdatedEvent

import guest.GuestUserChecker

import android.content.Context
import android.os.Build
import android.provider.Settings

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel

import av.GetAdvertisingIdInfoUseCase

import b9.AppProvider

import com.auth0.android.jwt.JWT
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.address.model.Address
import com.norlaria.nanamarket.login.LoginMode
import com.norlaria.nanamarket_v2.enities.BaseItem
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented

import cq.AdjustLoginEventUseCase

import errors.ErrorBodyException
import errors.NetworkErrorException
import errors.RequestTimeoutException
import errors.ServerErrorException

import ew.SetUnRatedOrdersUseCase

import fx.GetStagingBaseUrlUseCase
import fx.SetStagingBaseUrlUseCase

import gy.CrashLogger

import analytics.AddressAnalytics
import analytics.AddressSource

import com.norlaria.nanamarket.address.model.AddressRequest
import hj.CreateAddressParams

import locale.LanguageResolver

import java.net.ConnectException
import java.net.UnknownHostException
import java.util.UUID

import javax.inject.Inject
import com.braze.Braze
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

import models.AddressModel

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import livedata.MutableLiveEvent

import lj.CreateOrUpdateAddressUseCase
import addressusecases.GetActiveAddressUseCase
import lj.SetActiveAddressModelUseCase

import ll.GetReferralCodeUseCase

import mo.SendUserPhoneNumberToCrashlyticsUseCase
import mo.SetUserIdToCrashlyticsLoggerUseCase

import nana.client.address.boundaries.entities.AddressEntity
import nana.client.countries.boundaries.model.Country

import outcome.Outcome
import outcome.valueOrNull

import orders.OrderUtils

import r9.AuthRepository

import nana.client.network.internal.HttpException.NetworkException

import addressusecases.SetActiveAddressUseCase

import tk.CountryMapper

import mappers.AddressMapper

import va.UserDataResponse

import locale.LocaleProvider

import w9.Counter
import w9.LoginResponse
import w9.NavigateUserResponse
import w9.SystemConfigResponse

import wx.CachedConfig

import xk.ClearCountriesUseCase
import xk.CurrentCountryUseCase
import xk.FetchCountriesUseCase
import xk.GetCountriesUseCase
import xk.SaveSelectedCountryUseCase

import xx.FetchSystemConfigUseCase

import session.SessionManager
import sync.TokenSync

import ya.AppConstants
import utils.AppStateUtils

@Instrumented
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val repository: AuthRepository,
    val mContext: Context,
    val setActiveAddressUseCase: SetActiveAddressUseCase,
    val setUnRatedOrderUseCase: SetUnRatedOrdersUseCase,
    val fetchCountries: FetchCountriesUseCase,
    val getCountriesUseCase: GetCountriesUseCase,
    val saveSelectedCountryUseCase: SaveSelectedCountryUseCase,
    val getSelectedCountryFlowUseCase: CurrentCountryUseCase,
    val getActiveAddressUseCase: GetActiveAddressUseCase,
    private val createOrUpdateAddressUseCase: CreateOrUpdateAddressUseCase,
    private val setActiveAddressModelUseCase: SetActiveAddressModelUseCase,
    private val clearAllCountriesUseCase: ClearCountriesUseCase,
    private val fetchSystemConfigUseCase: FetchSystemConfigUseCase,
    private val getAdvertisingIdInfoUseCase: GetAdvertisingIdInfoUseCase,
    private val getStagingBaseUrlCase: GetStagingBaseUrlUseCase,
    private val setStagingBaseUrlCase: SetStagingBaseUrlUseCase,
    private val getReferralCodeUseCase: GetReferralCodeUseCase,
    private val setUserIdToCrashlyticsLoggerUseCase: SetUserIdToCrashlyticsLoggerUseCase,
    private val sendUserPhoneNumberToCrashlyticsUseCase: SendUserPhoneNumberToCrashlyticsUseCase,
    private val adjustLoginEventUseCase: AdjustLoginEventUseCase,
) : ViewModel() {

    /**
     * Read only by handleLoginNavigation: when true and the step is -1 or 0, the stored mobile
     * number is blanked and saved.
     */
    private var shouldClearMobile = false
    /**
     * Last step picked by resolveNavigationStep; the values it can hold are 1, 2, 4 and 8.
     */
    private var loginStep = 1

    private var searchQuery: String = ""

    val configLoaded = MutableLiveData<Boolean>()
    val navigationReady = MutableLiveData<Boolean>()
    val networkErrorEvent = MutableLiveData<Boolean?>()
    val genericErrorEvent = MutableLiveData<Boolean?>()
    val errorMessage = MutableLiveData<String?>()
    val configUpdated = MutableLiveData<Boolean>()
    /**
     * Step the screen should move to; this class writes 1, 2, 3, 4 or 8 here, or whatever
     * resolveNavigationStep computed.
     */
    val navigationStep = MutableLiveData<Int?>()

    /**
     * Set from the loaded country count, so a list of two countries gives true and a list of one
     * gives false.
     */
    private val hasMultipleCountries = ObservableBoolean()
    val selectedAddressState = MutableLiveData<BaseItem?>()
    val activeAddressState = MutableLiveData<BaseItem?>()

    /**
     * Code from the last activateAccount call; handleLoginResponse uses it for login tracking and
     * session bookkeeping only when it is not empty.
     */
    private var pendingActivationCode: String = ""

    /**
     * isLoading is raised by activateAccount and lowered when the login result or error arrives;
     * isDataLoading and isAddressLoading are set to false when their device request starts and
     * back to true on result or error.
     */
    val isLoading = ObservableBoolean()
    val isDataLoading = ObservableBoolean()
    val isAddressLoading = ObservableBoolean()

    /**
     * Created on first use and shared by every Rx call here, so one dispose in onCleared ends them
     * all.
     */
    private val disposable: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Fires when a login completes while the active address is still the TEMP_USER_ADDRESS
     * placeholder, in place of loading navigation data.
     */
    val addressRequiredEvent = MutableLiveEvent<Boolean?>()

    val countriesResult = MutableLiveEvent<List<Country>?>()

    val selectedCountry = MutableLiveData<Country?>()

    val unsupportedCountryFlag = MutableLiveData<Boolean>()

    val statusFlag = MutableLiveData<Boolean>()

    /**
     * Picks 3 only when there is no active address id and the user is a guest; for example, a
     * guest with address id "a1" gets 4, and so does a signed-in user with no address.
     */
    private fun updateSkipNavigationStep() {
        if (getCurrentSelectedAddress()?.id.isNullOrBlank() &&
            GuestUserChecker.isGuest(LocaleProvider.getUserModel())
        ) {
            navigationStep.value = 3
        } else {
            navigationStep.value = 4
        }
    }

    /**
     * Each outcome of reading the active address ends in loadUserNavigationData, so the caller
     * always reaches navigation data whether address creation works or not.
     */
    fun getCurrentSkipActiveAddressAndSync() {
        viewModelScope.launch {
            val activeAddress = getActiveAddressUseCase()

            if (activeAddress is Outcome.Success) {
                // Assumes a successful outcome carries an AddressEntity; any other type throws
                // ClassCastException inside the coroutine.
                val addressEntity = activeAddress.value as AddressEntity
                // Only a placeholder that has both coordinates is sent to the server; any real
                // address, or a placeholder missing latitude or longitude, goes straight to
                // navigation loading.
                if (addressEntity.id != "TEMP_USER_ADDRESS" ||
                    addressEntity.latitude == null ||
                    addressEntity.longitude == null
                ) {
                    loadUserNavigationData()
                } else {
                    // A missing accuracy is sent as 0, and the !! calls hold because the check
                    // above has already proved both coordinates are non-null.
                    val request = AddressRequest(
                        city = addressEntity.city,
                        accuracy = addressEntity.accuracy ?: 0,
                        kind = addressEntity.kind,
                        latitude = addressEntity.latitude!!,
                        longitude = addressEntity.longitude!!,
                        title = addressEntity.title
                    )

                    val params = CreateAddressParams(
                        request = request,
                        isEdit = false,
                        userId = LocaleProvider.getUserModel().userId,
                        source = AddressSource.AFTER_SKIP.value
                    )

                    // A failed create is only logged, so the placeholder stays active and
                    // navigation still continues.
                    when (val result = createOrUpdateAddressUseCase(params)) {
                        is Outcome.Failure -> {
                            CrashLogger.log("failed to create address " + result.error.message)
                            loadUserNavigationData()
                        }

                        is Outcome.Success -> {
                            // Stores the server-created address so that later reads of the active
                            // address no longer return the placeholder.
                            setActiveAddressModelUseCase(result.value as AddressModel)
                            loadUserNavigationData()
                        }
                    }
                }
            }

            if (activeAddress is Outcome.Failure) {
                CrashLogger.log("failed to get address")
                loadUserNavigationData()
            }
        }
    }

    /**
     * When the use case fails, valueOrNull gives null and Braze is left unchanged.
     */
    fun setAppBoyBrazeAdvertisingId() {
        viewModelScope.launch {
            val info = getAdvertisingIdInfoUseCase.execute(Unit).valueOrNull()
            info?.let {
                Braze.getInstance(mContext).setGoogleAdvertisingId(info.advertisingId, info.isAdTrackingLimited)
            }
        }
    }

    /**
     * Sends the stored device id, ANDROID_ID and mobile number; a null userMobile makes the !!
     * throw before any request is built.
     */
    fun requestDeviceVerification() {
        isAddressLoading.set(false)
        // The result goes to activeAddressState through handleAddressResult, and errors go to
        // onDeviceVerificationError.
        val subscription = repository.requestDeviceVerification(
            LocaleProvider.getUserModel().userDeviceId,
            Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID),
            LocaleProvider.getUserModel().userMobile!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                handleAddressResult(res)
            }) { e -> onDeviceVerificationError(e) }
        disposable.add(subscription)
    }

    private fun handleAddressResult(res: BaseItem) {
        isAddressLoading.set(true)
        activeAddressState.value = res
    }

    /**
     * Same inputs as requestDeviceVerification, but the result goes to selectedAddressState and
     * errors to onAddressDeleteError.
     */
    fun verifyDeviceLink() {
        isDataLoading.set(false)
        val subscription = repository.verifyDeviceLink(
            LocaleProvider.getUserModel().userDeviceId, Settings.Secure.getString(
                mContext.contentResolver,
                Settings.Secure.ANDROID_ID
            ), LocaleProvider.getUserModel().userMobile!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                handleActiveAddressResult(res)
            }) { e -> onAddressDeleteError(e) }
        disposable.add(subscription)
    }

    private fun handleActiveAddressResult(res: BaseItem) {
        isDataLoading.set(true)
        selectedAddressState.value = res
    }

    /**
     * Blocks the calling thread until the use case returns; a failed outcome turns into null
     * through valueOrNull, which callers treat as no active address.
     */
    private fun getCurrentSelectedAddress(): AddressEntity? = runBlocking {
        getActiveAddressUseCase().valueOrNull() as AddressEntity?
    }

    /**
     * Sends the platform name, SDK level, a fixed app version string, ANDROID_ID and mobile
     * number; success takes the same handleLoginResponse path as activateAccount.
     */
    fun loginWithMobile() {
        val subscription = repository.loginWithMobile(
            "Android",
            "" + Build.VERSION.SDK_INT,
            "12.46.4",
            Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID),
            LocaleProvider.getUserModel().userMobile!!
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                handleLoginResponse(res)
            }) { e -> onActivateCodeError(e) }
        disposable.add(subscription)
    }

    fun activateAccount(activation_code: String, mUserDeviceId: String, mRefreshToken: String) {
        pendingActivationCode = activation_code
        isLoading.set(true)
        // Because && binds tighter than ||, this reads as a missing device id, or else a missing
        // refresh token together with an empty code; for example, device id "d1", no refresh token
        // and code "1234" goes on to the request.
        if (
            LocaleProvider.getUserModel().userDeviceId.isNullOrEmpty() ||
            LocaleProvider.getUserModel().userRefreshToken.isNullOrEmpty() &&
            activation_code.isEmpty()
        ) {
            navigationStep.value = 1
            return
        }
        // The grant type follows the mRefreshToken argument, while the request itself carries the
        // refresh token stored in the user model.
        val grantType: String = if (mRefreshToken.isNotEmpty()) {
            AppConstants.GRANT_REFRESH_TOKEN
        } else {
            AppConstants.GRANT_ACTIVATION_CODE
        }
        val subscription = repository.activateAccount(
            activation_code,
            mUserDeviceId,
            "Android",
            "" + Build.VERSION.SDK_INT,
            "12.46.4",
            Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID),
            grantType, LocaleProvider.getUserModel().userMobile!!, LocaleProvider.getUserModel().userRefreshToken
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                handleLoginResponse(res)
            }) { e -> onActivateCodeError(e) }
        disposable.add(subscription)
    }

    /**
     * Uploads a push token only when the needUpdateFcmToken preference is set, then loads the
     * profile and navigation data together.
     */
    fun loadUserNavigationData() {
        // A push token either service kept but could not send yet goes up with the signed-in session.
        if (AppController.preferences.getBoolean("needUpdateFcmToken", false)) {
            TokenSync.sync(mContext, AppController.preferences.getString("CLOUD_MESSAGING_TOKEN", "").orEmpty())
        }
        // zipWith waits for both calls on IO threads and fails as a whole if either fails, sending
        // the error to onLoginError; the profile is saved inside the zip function before the
        // navigation response reaches the main thread.
        disposable.add(repository.getUserData().subscribeOn(Schedulers.io())
            .zipWith(repository.getNavigateUser().subscribeOn(Schedulers.io())) { user, navigate ->
                combineUserAndNavigateData(user, navigate)
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::handleNavigateUserSafely,
                ::onLoginError
            )
        )
    }

    /**
     * Saves the profile as a side effect, so it is stored before handleNavigateUserResponse reads
     * the user model.
     */
    private fun combineUserAndNavigateData(
        userData: UserDataResponse, navigate: NavigateUserResponse
    ): NavigateUserResponse {
        updateUserProfile(userData)
        return navigate
    }

    private fun handleNavigateUserSafely(response: NavigateUserResponse?) {
        response?.let { nav -> handleNavigateUserResponse(nav) }
    }

    /**
     * Flags are copied only when the response has them true, so a false value never clears a
     * stored true; for example, a stored adminUser of true stays true when the response says
     * false.
     */
    private fun handleNavigateUserResponse(response: NavigateUserResponse) {
        val user = LocaleProvider.getUserModel()
        if (!response.firebaseToken.isNullOrEmpty()) {
            user.firebaseToken = response.firebaseToken!!
        }
        if (response.isAdminUser) {
            user.adminUser = response.isAdminUser
        }
        if (response.hasPreviousAddresses) {
            user.hasPreviousAddresses = response.hasPreviousAddresses
        }
        if (response.isUserNameSet) {
            user.isUserNameSet = response.isUserNameSet
        }
        // The country is saved only when the response carries a country code; saving runs in a
        // coroutine that is not awaited.
        val dto = response.country
        if (dto?.countryCode != null) {
            saveSelectedCountry(CountryMapper.toCountry(dto))
        }
        user.currentActiveUser = true
        LocaleProvider.saveUserModel(user)

        var address = Address()

        // Re-reads the model that was just saved, so hasPreviousAddresses already includes the
        // value from this response.
        if (LocaleProvider.getUserModel().hasPreviousAddresses) {
            // With no usable address in the response, a current-location entry is built, using the
            // response's addressId when it has one and the CURRENT_LOCATION constant otherwise.
            if (response.address == null || response.address?.addressId == null) {
                address.addressId = response.addressId ?: AppConstants.CURRENT_LOCATION
                address.kind = AppConstants.CURRENT_LOCATION
                address.title = mContext.getString(R.string.current_location)
            } else {
                address = response.address!!
            }
            address.isSupported
            response.isSupported
        } else {

            when {

                // A user with no previous addresses and no saved addresses gets a current-location
                // entry marked isSupported = 0.
                OrderUtils.getSavedAddresses().isEmpty() -> {
                    address.kind = AppConstants.CURRENT_LOCATION
                    address.addressId = AppConstants.CURRENT_LOCATION
                    address.title = mContext.getString(R.string.current_location)
                    address.isSupported = 0
                }

                else -> {
                    // With saved addresses, the active one is kept only if its id is not blank;
                    // otherwise the empty Address() built above is stored.
                    val currentSelectedAddress = getCurrentSelectedAddress()
                    val addressId = currentSelectedAddress?.id

                    if (!addressId.isNullOrBlank()) {
                        address = AddressMapper.toAddress(currentSelectedAddress!!)
                    }
                }

            }
        }
        // Runs in a coroutine that is not awaited, so resolveNavigationStep and the online-status
        // update run without waiting for the address to be stored.
        setActiveAddress(address)
        resolveNavigationStep(response.externalUserId)
        // Uses the selected country's Firebase database URL, or the fixed fallback when no country
        // is selected, to mark the user as online.
        val firebasePath = getCurrentSelectCountry()?.firebaseDatabaseUrl
            ?: "https://app-database.firebaseio.example/"

        val database = FirebaseDatabase.getInstance(firebasePath)
        AppStateUtils.updateOnlineStatus("Online", database)
    }

    /**
     * Both overloads store the address from a coroutine that is not awaited: an Address goes to
     * setActiveAddressUseCase and an AddressModel to setActiveAddressModelUseCase.
     */
    private fun setActiveAddress(address: Address) {
        viewModelScope.launch {
            setActiveAddressUseCase.execute(address)
        }
    }

    fun setActiveAddress(address: AddressModel) {
        viewModelScope.launch {
            setActiveAddressModelUseCase(address)
        }
    }

    /**
     * Used when loading countries fails. A NetworkException only raises networkErrorEvent; any
     * other error still goes on, starting analytics and loading config as if countries had loaded,
     * when the saved country is "sa" and passes isCountryValid.
     */
    private fun handleNavigationError(e: Throwable) {
        if (e is NetworkException) {
            networkErrorEvent.value = true
        } else {

            val savedCountry = getCurrentSelectCountry()
            val canContinue = savedCountry != null &&
                    savedCountry.countryCode.equals("sa", true) &&
                    isCountryValid(savedCountry)

            if (canContinue) {
                AddressAnalytics.getInstance().initRudder(
                    AppController.isDebug,
                    AppController.RUDDER_WRITE_KEY, AppController.RUDDER_PLANE_URL
                )
                loadInitialData()
            } else {
                genericErrorEvent.value = true
            }
        }
    }

    /**
     * Starts two independent config loads with no order between them: the coroutine one caches
     * CachedConfig, and the Rx one sets systemConfigData and the counters.
     */
    private fun loadInitialData() {
        getSystemConfig()
        fetchAppConfig()
    }

    /**
     * The checks run in order and the first match wins: a guest with a blank mobile gets 4 in
     * Delay mode and 8 otherwise; no device id, no token and a null mobile gives 1; a device id
     * with deviceStatus false and a non-null mobile gives 2; anything else gives 4.
     */
    fun resolveNavigationStep(
        externalUserId: String?,
    ) {
        loginStep =
            when {
                LocaleProvider.getUserModel().userMobile.isNullOrBlank() &&
                        GuestUserChecker.isGuest(LocaleProvider.getUserModel()) ->

                    if (AppController.loginMode == LoginMode.Delay) 4 else 8

                LocaleProvider.getUserModel().userDeviceId.isNullOrBlank() &&
                        LocaleProvider.getUserModel().userToken.isNullOrBlank() &&
                        LocaleProvider.getUserModel().userMobile == null ->

                    1

                // An empty mobile string "" is still non-null, so it passes this check; for
                // example, device id "x", deviceStatus false and mobile "" gives step 2.
                !LocaleProvider.getUserModel().userDeviceId.isNullOrEmpty() &&
                        !LocaleProvider.getUserModel().deviceStatus &&
                        LocaleProvider.getUserModel().userMobile != null ->

                    2

                else ->
                    4
            }

        // Tracking identity is set before navigation is published, so the next screen starts with
        // the Braze user already chosen.
        setupTrackingIdentity(externalUserId)

        handleLoginNavigation(loginStep)
    }

    /**
     * For non-guests, the Braze user becomes externalUserId when one is given. Otherwise a
     * returning user keeps an existing Braze id and gets a random UUID only if none is set, while
     * a new user always gets a fresh UUID. The analytics identify call runs for guests too.
     */
    private fun setupTrackingIdentity(externalUserId: String?) {
        if (!GuestUserChecker.isGuest(LocaleProvider.getUserModel())) {
            val sdk = Braze.getInstance(mContext)

            if (!externalUserId.isNullOrEmpty()) {
                sdk.changeUser(externalUserId)
            } else if (!LocaleProvider.getUserModel().isNewUser) {
                val currentId = sdk.currentUser?.userId
                if (currentId.isNullOrEmpty()) {
                    sdk.changeUser(UUID.randomUUID().toString())
                }
            } else {
                sdk.changeUser(UUID.randomUUID().toString())
            }

            sdk.currentUser?.run {
                // userId!! throws if the model has no user id at this point.
                addAlias(LocaleProvider.getUserModel().userId!!, "user_id")
            }
            sdk.currentUser?.run {
                setCustomUserAttribute("FrappeUserID", LocaleProvider.getUserModel().userId!!)
            }
        }
        AddressAnalytics.getInstance().identifyUser(
            AppProvider.get(),
            getCurrentSelectCountry()?.countryCode
        )
    }

    /**
     * Does nothing while AppController.skipLoginNavigation is set. navigationReady is posted
     * rather than set, so observers may see it after navigationStep, which is set right away.
     */
    private fun handleLoginNavigation(step: Int) {
        if (!AppController.skipLoginNavigation) {
            when (step) {
                // -1 and 0 are not navigation targets
                -1, 0 -> {
                    if (shouldClearMobile) {
                        val user = LocaleProvider.getUserModel()
                        user.userMobile = ""
                        LocaleProvider.saveUserModel(user)
                    }
                }

                else -> navigationStep.value = step
            }
            navigationReady.postValue(true)
        }
    }

    /**
     * A successful result is cached and published, and a failure is mapped to error LiveData by
     * handleSystemConfigError.
     */
    fun getSystemConfig() {
        viewModelScope.launch {
            when (val out = fetchSystemConfigUseCase.execute(Unit)) {
                is Outcome.Success -> handleSystemConfigSuccess(out.value as CachedConfig)
                is Outcome.Failure -> handleSystemConfigError(out.error)
            }
        }
    }

    /**
     * Keeps a JSON copy in preferences for later launches and fills the in-memory maps keyed by
     * item.key, where a later duplicate key replaces an earlier one. Listeners are told through
     * EventBus before the LiveData flags change.
     */
    private fun handleSystemConfigSuccess(config: CachedConfig) {
        val sharedPrefs = AppController.preferences.edit()
        sharedPrefs.putString(
            AppConstants.SYSTEM_CONFIG_KEY,
            GsonInstrumentation.toJson(Gson(), config)
        )
        sharedPrefs.apply()

        AppController.cachedConfig = config

        config.constants?.addressNames?.forEach { item ->
            AppController.AddressNamesConstants[item.key] = item
        }

        config.constants?.gpsAccuracyMessages?.forEach { item ->
            AppController.GpsAccuracyMessagesConstantsMap[item.key] = item
        }

        EventBus.getDefault().post(ConfigUpdatedEvent())
        configUpdated.setValue(true)
        configLoaded.value = true
        // A successful load clears any earlier network error shown by the screen.
        networkErrorEvent.value = false
    }

    /**
     * Tells an unreachable host or refused connection apart from other network failures; for
     * example, a NetworkException wrapping UnknownHostException raises only networkErrorEvent and
     * sets no message.
     */
    private fun handleSystemConfigError(e: Throwable) {
        val cause = e.cause
        when {
            e is NetworkException &&
                    (cause is UnknownHostException || cause is ConnectException) ->
                networkErrorEvent.value = true

            e is NetworkException -> {
                // The cause's message is shown only when it is not empty; otherwise errorMessage
                // keeps its earlier value while the generic error still fires.
                if (cause?.message.isNullOrEmpty().not()) {
                    errorMessage.value = cause?.message
                }
                genericErrorEvent.value = true
            }

            else -> {
                errorMessage.value = e.message
                genericErrorEvent.value = true
            }
        }
    }

    /**
     * Error types not listed here change nothing except clearing isLoading.
     */
    private fun onActivateCodeError(errorBodyException: Throwable) {
        isLoading.set(false)

        when (errorBodyException) {

            is NetworkErrorException -> {
                networkErrorEvent.value = true
            }

            is RequestTimeoutException,
            is ServerErrorException,
                -> {
                errorMessage.value = errorBodyException.message
            }

            is ErrorBodyException -> {
                errorMessage.value = errorBodyException.errorMessage
                // A 401 body sends the user back to step 1 and posts configUpdated.
                if (errorBodyException.statusCode == 401) {
                    configUpdated.postValue(true)
                    navigationStep.value = 1
                }
            }
        }
    }

    /**
     * isAddressLoading is set back to true, as the success handler does, so the loading state ends
     * on either outcome.
     */
    fun onDeviceVerificationError(throwable: Throwable) {
        isAddressLoading.set(true)
        when (throwable) {
            is NetworkErrorException -> {
                networkErrorEvent.value = true
            }

            is RequestTimeoutException, is ServerErrorException -> {
                errorMessage.value = throwable.message
            }

            is ErrorBodyException -> {
                errorMessage.value = throwable.errorMessage
            }
        }
    }

    /**
     * Unlike the device handlers, timeouts, server errors and error bodies also raise
     * genericErrorEvent; other error types are ignored.
     */
    fun onLoginError(throwable: Throwable) {
        when (throwable) {
            is NetworkErrorException -> {
                networkErrorEvent.value = true
            }

            is RequestTimeoutException, is ServerErrorException -> {
                errorMessage.value = throwable.message
                genericErrorEvent.value = true
            }

            is ErrorBodyException -> {
                errorMessage.value = throwable.errorMessage
                genericErrorEvent.value = true
            }
        }
    }

    /**
     * Used as the error handler for verifyDeviceLink; it sets isDataLoading back to true, as
     * handleActiveAddressResult does.
     */
    fun onAddressDeleteError(throwable: Throwable) {
        isDataLoading.set(true)
        when (throwable) {
            is NetworkErrorException -> {
                networkErrorEvent.value = true
            }

            is RequestTimeoutException, is ServerErrorException -> {
                errorMessage.value = throwable.message
            }

            is ErrorBodyException -> {
                errorMessage.value = throwable.errorMessage
            }
        }
    }

    /**
     * Config is refreshed before anything else; the code is tracked; then only the non-null token
     * fields overwrite the stored ones, so a response without a refreshToken keeps the previous
     * one.
     */
    private fun handleLoginResponse(res: LoginResponse) {
        isLoading.set(false)
        getSystemConfig()
        if (pendingActivationCode.isNotEmpty()) {
            AddressAnalytics.getInstance().trackLogin(pendingActivationCode, mContext)
            SessionManager.getInstance().onActivationCodeUsed(pendingActivationCode)
        }
        val user = LocaleProvider.getUserModel()
        if (res.userToken != null) {
            user.userToken = res.userToken!!
            // The user id is read from the token's "id" claim; if that claim is missing, userId
            // becomes null and the later userId!! calls throw.
            val parsedToken = JWT(user.userToken)
            user.userId = parsedToken.getClaim("id").asString()
        }

        if (res.refreshToken != null) {
            user.userRefreshToken = res.refreshToken!!
        }

        if (res.deviceId != null) {
            user.userDeviceId = res.deviceId!!
        }
        user.originalUser = true

        // Saved before the calls below, which each re-read the model from LocaleProvider.
        LocaleProvider.saveUserModel(user)
        CrashLogger.log("normal_login")

        setUserIdToCrashlyticsLoggerUseCase.execute(LocaleProvider.getUserModel().userId!!)
        sendUserPhoneNumberToCrashlyticsUseCase.execute(LocaleProvider.getUserModel().userMobile!!)

        if (!GuestUserChecker.isGuest(LocaleProvider.getUserModel())) {
            SessionManager.getInstance().updateGuestState(false, mContext)
        }
        adjustLoginEventUseCase.execute(
            LocaleProvider.getUserModel().userId!!,
            LocaleProvider.getUserModel().isNewUser
        )

        // While the active address is the placeholder, the UI is asked for an address and
        // navigation data is not loaded here.
        val address = getCurrentSelectedAddress()
        if (address?.id == "TEMP_USER_ADDRESS") {
            addressRequiredEvent.value = true
            return
        }
        loadUserNavigationData()
    }

    fun saveSelectedCountry(country: Country) {
        viewModelScope.launch {
            saveSelectedCountryUseCase(country)
        }
    }

    /**
     * Analytics are started before the list is published, then both config loads begin.
     */
    private fun handleCountriesLoaded(countries: List<Country>) {
        AddressAnalytics.getInstance().initRudder(
            AppController.isDebug, AppController.RUDDER_WRITE_KEY, AppController.RUDDER_PLANE_URL
        )
        countriesResult.value = countries
        hasMultipleCountries.set(countries.size > 1)
        loadInitialData()
    }

    /**
     * A response without config changes nothing, while failure in handleSystemConfigFailure still
     * resets both counters.
     */
    private fun handleSystemConfigResponse(response: SystemConfigResponse) {
        if (response.config != null) {
            AppController.systemConfigData = response.config
            AppController.primaryCounter = Counter()
            AppController.secondaryCounter = Counter()
        }
    }

    private fun handleSystemConfigFailure(throwable: Throwable) {
        AppController.primaryCounter = Counter()
        AppController.secondaryCounter = Counter()
    }

    fun fetchAppConfig() {
        val subscription = repository.getSystemConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ res ->
                handleSystemConfigResponse(res)
            }) { e -> handleSystemConfigFailure(e) }
        disposable.add(subscription)
    }

    /**
     * A blank stored language falls back to "ar". The user is marked active and the locale applied
     * before the step is chosen and config loading starts.
     */
    fun completeSkipLogin() {
        val language = if (!LocaleProvider.getUserModel().language.isBlank()) {
            LocaleProvider.getUserModel().language
        } else {
            "ar"
        }
        val user = LocaleProvider.getUserModel()
        user.currentActiveUser = true
        LocaleProvider.saveUserModel(user)
        LanguageResolver.setLocale(mContext, language)
        updateSkipNavigationStep()
        loadInitialData()
    }

    /**
     * A placeholder current-location address is stored only when no address is active and the
     * login mode is Delay or Instant. The step set in completeSkipLogin is then overwritten with
     * 4.
     */
    fun skipLogin() {
        if (getCurrentSelectedAddress()?.id.isNullOrEmpty() &&
            (AppController.loginMode == LoginMode.Delay || AppController.loginMode == LoginMode.Instant)
        ) {
            val address = Address()
            address.kind = AppConstants.CURRENT_LOCATION
            address.title = mContext.getString(R.string.current_location)
            address.addressId = "TEMP_USER_ADDRESS"
            setActiveAddress(address)
        }
        completeSkipLogin()
        AddressAnalytics.getInstance().trackSkipLogin()
        navigationStep.value = 4
    }

    /**
     * useDevServer picks the fixed dev URL over serverUrl; after saving it, the country list is
     * reloaded against the new base URL.
     */
    fun setCurrentStagingBaseurl(useDevServer: Boolean, serverUrl: String) {
        viewModelScope.launch {
            val urlToSave = if (useDevServer) "https://dev-server.example" else serverUrl
            setStagingBaseUrlCase.execute(urlToSave)
            getAllSupportedCountries()
        }
    }

    fun setUnRatedOrdersFlag(hasUnRatedOrders: Boolean) {
        viewModelScope.launch {
            setUnRatedOrderUseCase.execute(hasUnRatedOrders)
        }
    }

    /**
     * Countries are fetched and then read back; any exception from either call goes to
     * handleNavigationError, and a successful list goes to handleCountriesLoaded.
     */
    fun getAllSupportedCountries() {
        viewModelScope.launch {
            if ("productionGoogle".contains("staging", true)) {
                val baseUrl = getStagingBaseUrlCase.execute(Unit)
                if (baseUrl.isNullOrEmpty()) {
                    unsupportedCountryFlag.value = true
                    return@launch
                }
            }
            runCatching {
                fetchCountries()
                getCountriesUseCase()
            }.onSuccess { countries ->
                handleCountriesLoaded(countries)
            }.onFailure { e ->
                handleNavigationError(e)
            }
        }
    }

    // Waits for the first selected country emitted by the use case before returning.
    fun getCurrentSelectCountry(): Country? {
        var country: Country? = null
        runBlocking {
            // first() throws NoSuchElementException if the flow completes without emitting, and
            // runBlocking holds the calling thread until a value arrives.
            country = getSelectedCountryFlowUseCase.invoke().first()
        }
        return country
    }

    /**
     * A null image is stored as an empty string; name and email are copied as they come.
     */
    fun updateUserProfile(response: UserDataResponse) {
        val user = LocaleProvider.getUserModel()
        user.userName = response.name
        user.userEmail = response.email
        user.profilePic = response.image ?: ""
        LocaleProvider.saveUserModel(user)
    }

    /**
     * All five checks must pass; for example, a country whose landing latitude is 0.0 fails even
     * if every other field is set.
     */
    private fun isCountryValid(country: Country): Boolean {
        val c = country

        return !c.firebaseDatabaseUrl.isBlank() &&
                !c.eventsCurrency.isNullOrBlank() &&
                c.landingLocation.latitude != 0.0 &&
                c.landingLocation.longitude != 0.0 &&
                c.checkChange != null
    }

    /**
     * Ends every Rx subscription added to the shared disposable; coroutines in viewModelScope are
     * cancelled by the ViewModel itself.
     */
    override fun onCleared() {
        super.onCleared()
        disposable.dispose()
    }
}
