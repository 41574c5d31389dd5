/*
 * Holds the user account screen's state (profile, balance, membership, banners, cart, addresses,
 * registration and logout) as data-binding observables and LiveData. Each load method runs an
 * RxJava request on the IO scheduler, handles the result on the main thread in an on...Loaded
 * callback, and adds the subscription to one shared CompositeDisposable that onCleared disposes.
 * The balance and profile callbacks write private counters and then call updateProfileFields,
 * which rebuilds the display text from those counters, the selected country and the stored user
 * model. Failures of every request except logout go through onErrorLoadData, which logs them and
 * publishes them on errorEvent. Stored user data lives in LocaleProvider's user model, which
 * callbacks read, change and save back; analytics and cleanup run as coroutines in viewModelScope.
 */
package com.norlaria.nanamarket_v2.presentation.user

import events.ProfilePicEvent
import guest.GuestUserChecker
import android.content.Context
import android.content.pm.PackageManager
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.braze.Braze
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket_v2.enities.AddressItem
import com.norlaria.nanamarket_v2.enities.Order
import com.norlaria.nanamarket_v2.enities.OrderSummary
import com.norlaria.nanamarket_v2.enities.Question
import com.norlaria.nanamarket_v2.enities.WhatsAppSetting
import db.UserRepository
import logging.Logger
import javax.inject.Inject
import locale.SetSelectedLanguageUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import livedata.MutableLiveEvent
import activeaddress.ClearActiveAddressUseCase
import addressusecases.GetActiveAddressUseCase
import registration.SetCompleteRegistrationStatusUseCase
import nana.client.address.boundaries.entities.AddressEntity
import nana.client.countries.boundaries.model.Country
import orders.OrderUtils
import analytics.HelpCenterScreenLoadedEventUseCase
import analytics.InstantChatSectionClickedEventUseCase
import api.BalanceResponse
import api.BannersResponse
import api.MembershipResponse
import api.UpdateProfileRequest
import api.UserProfileResponse
import outcome.valueOrNull
import locale.LocaleProvider
import xk.ClearCountriesUseCase
import xk.CurrentCountryUseCase
import utils.AppStateUtils
import registration.RegistrationRequest
import registration.RegistrationResponse
import va.LogoutResult

/**
 * Hilt supplies every constructor argument; the use cases are public vals, so screens holding this
 * view model can call them directly.
 */
@HiltViewModel
class MainUserViewModel @Inject constructor(
    private val mUserRepo: UserRepository,
    private val mContext: Context,
    val getSelectedCountryUseCase: CurrentCountryUseCase,
    val clearActiveAddressUseCase: ClearActiveAddressUseCase,
    val clearCountriesUseCase: ClearCountriesUseCase,
    val setSelectedLanguageUseCase: SetSelectedLanguageUseCase,
    val getActiveAddressUseCase: GetActiveAddressUseCase,
    private val helpCenterScreenLoadedEventUseCase: HelpCenterScreenLoadedEventUseCase,
    private val instantChatSectionClickedEventUseCase: InstantChatSectionClickedEventUseCase,
    private val setCompleteRegistrationStatusUseCase: SetCompleteRegistrationStatusUseCase
) : ViewModel() {


    /**
     * Set once in init from the stored language; it does not follow later language changes made
     * through setUserLanguage.
     */
    val arabicFlag = ObservableBoolean()
    private val loading = ObservableBoolean()
    private val bannersLiveData = MutableLiveData<BannersResponse>()
    val membershipStatus = MutableLiveData<MembershipResponse>()
    private val statusResponse = MutableLiveData<MembershipResponse>()
    private val dataLoaded = MutableLiveData<Boolean>()
    /**
     * Exposes the mutable backing object itself rather than a read-only LiveData, so holders of it
     * can also post values.
     */
    val banners: MutableLiveData<BannersResponse> get() = bannersLiveData

    val profilePic = ObservableField<String>()
    val phoneNumber = ObservableField<String>()
    val userName = ObservableField<String>()
    val balanceText = ObservableField<String>()
    val loyaltyPointsText = ObservableField<String>()
    val hasRewards =
        ObservableField<Boolean>() // False only when the current session has zero reward points
    val couponCountText = ObservableField<String>()
    val adminUserFlag = ObservableBoolean()
    val activeStatus = ObservableBoolean()
    val referralCode = ObservableField<String>()
    private val referrerName = ObservableField<String>()
    val referrerPhone = ObservableField<String>()
    val referrerEmail = ObservableField<String>()
    private val busy = ObservableBoolean()
    /**
     * Starts at "0" and changes only when updateCartBadge runs after a profile load.
     */
    val badgeCount = ObservableField<String>("0")

    /**
     * These counters feed updateProfileFields and stay at zero until their responses arrive, so
     * fields built before then show 0.
     */
    private var loyaltyPoints = 0
    private var couponCount = 0
    private var balance = 0.0f
    var locationName = ""
        private set
    var promoCode = ""
        private set
    var language = ""
        private set
    val successFlag = ObservableField<Boolean>()
    val userProfileEvent = MutableLiveData<UserProfileResponse>()
    val refreshRequest = MutableLiveEvent<Boolean>()
    private val refreshEvent = MutableLiveEvent<Boolean>()
    /**
     * Lazy, so the container exists only once the first request subscribes; every Rx subscription
     * in this class is added here so that onCleared can cancel it.
     */
    private val disposable by lazy { CompositeDisposable() }

    /**
     * Fetches the balance; onBalanceLoaded stores it and refreshes the displayed profile fields.
     */
    private fun loadBalance() {
        (mUserRepo.getBalance().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())).subscribe(
            ::onBalanceLoaded
        ) { onErrorLoadData(it) }
            .also {
                disposable.add(it)
            }
    }

    private val addressListLiveData by lazy {
        MutableLiveData<List<AddressItem>>()
    }

    private val ordersLiveData by lazy {
        MutableLiveData<List<OrderSummary>>()
    }
    private val cartItemsLiveData by lazy {
        MutableLiveData<List<Order>>()
    }
    private val notificationsLiveData by lazy {
        MutableLiveData<List<Question>>()
    }
    private val errorLiveData by lazy {
        MutableLiveData<Throwable>()
    }

    val orders: LiveData<List<OrderSummary>> get() = ordersLiveData
    val notifications: LiveData<List<Question>> get() = notificationsLiveData
    val errorEvent: LiveData<Throwable> get() = errorLiveData
    val addressList: LiveData<List<AddressItem>> get() = addressListLiveData
    val cartItems: LiveData<List<Order>> get() = cartItemsLiveData


    /**
     * The pair's first list holds the order summaries and its second holds the cart orders; both
     * are posted before the analytics event fires.
     */
    private fun onCartLoaded(q: Pair<List<OrderSummary>, List<Order>>) {
        ordersLiveData.postValue(q.first)
        cartItemsLiveData.postValue(q.second)

        // Help center screen open event
        sendHelpCenterScreenLoadedEvent(q.second.map { it?.id })
    }

    /**
     * Shared error sink: the failure is logged and posted, and the LiveData that the request would
     * have filled keeps its old value.
     */
    private fun onErrorLoadData(e1: Throwable) {
        Logger.log("onErrorLoadData > " + e1.localizedMessage)
        errorLiveData.postValue(e1)
    }

    /**
     * Reads the selected country, the stored user model and the three counters, and writes every
     * displayed profile field; balance and profile callbacks both call it, so whichever response
     * arrives last shows both up-to-date values.
     */
    private fun updateProfileFields() {
        // Resolve currently selected country
        val currentCountry = getCurrentSelectCountry()
        // With currency "USD" and balance 12.5 the text becomes "USD 12.5"; with no country or
        // currency it becomes " 12.5", with a leading space.
        val currency = currentCountry?.currency.orEmpty()

        // Admin / public details
        adminUserFlag.set(LocaleProvider.getUserModel().adminUser)
        profilePic.set(LocaleProvider.getUserModel().profilePic)

        // Rewards & balance
        loyaltyPointsText.set("$loyaltyPoints")
        balanceText.set("$currency $balance")
        couponCountText.set("$couponCount")

        // ---- Phone number: stored prefix replaced by the displayed prefix ----
        if (currentCountry != null) {
            // Example: prefix "44", stored mobile "447700900123" and displayed prefix "+44 " give
            // "+44 7700900123".
            val prefix = currentCountry.phonePrefix.orEmpty()
            val rawMobile = LocaleProvider.getUserModel().userMobile

            // When the stored mobile is null or does not start with the prefix, phoneNumber is not
            // set and keeps its previous value.
            if (rawMobile != null && rawMobile.startsWith(prefix)) {
                val n = rawMobile.substring(prefix.length, rawMobile.length)
                phoneNumber.set(currentCountry.displayedPhonePrefix + n)
            }

        } else {
            // With no selected country the stored mobile is shown as stored, or empty when it is
            // null.
            phoneNumber.set(LocaleProvider.getUserModel().userMobile.orEmpty())
        }
        // ------------------------------------------------------

        userName.set(LocaleProvider.getUserModel().userName)

        // Mark that data is ready
        dataLoaded.postValue(true)
    }

    /**
     * The result goes to onUserProfileLoaded, which updates the counters, the stored user model
     * and the cart badge.
     */
    fun loadUserProfile() {
        mUserRepo.getUserProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::onUserProfileLoaded
            ) { onErrorLoadData(it) }
            .also {
                disposable.add(it)
            }

    }

    /**
     * Only an "Active" membership in the response changes the referral code and membershipStatus;
     * see onMembershipLoaded.
     */
    fun loadMembershipStatus() {
        mUserRepo.getMembershipStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::onMembershipLoaded
            ) { onErrorLoadData(it) }
            .also {
                disposable.add(it)
            }

    }


    /**
     * doOnSuccess runs consumeBanner on the main thread before onBannersLoaded receives the same
     * response.
     */
    fun loadBanners() {
        mUserRepo.getBanners()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { banner ->
                consumeBanner(banner)
            }
            .subscribe(
                ::onBannersLoaded
            ) { onErrorLoadData(it) }.also {
                disposable.add(it)
            }
    }

    /**
     * runBlocking blocks the calling thread (the main thread when called from the Rx callbacks)
     * until the flow's first emission; first() throws if the flow completes without emitting.
     */
    fun getCurrentSelectCountry(): Country? {
        return runBlocking {
            getSelectedCountryUseCase().first()
        }
    }


    private fun consumeBanner(banner: BannersResponse) {
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package name, which maps to
     * false; any other exception propagates.
     */
    fun isPackageInstalled(uri: String): Boolean {
        val packageManager = mContext.packageManager
        val packageExists = try {
            packageManager.getPackageInfo(uri, 1)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return packageExists
    }

    /**
     * When the response fails or has no data, the previous balance and location name are kept, but
     * the fields are still rebuilt.
     */
    fun onBalanceLoaded(response: BalanceResponse) {
        loading.set(false)

        if (response.success && response.data != null) {
            response.data?.let {
                balance = it.balance
                locationName = it.location.toString()
            }
        }
        updateProfileFields()
    }


    fun onUserProfileLoaded(response: UserProfileResponse) {
        loading.set(false)
        // hasRewards is recomputed here from the server value, overriding the value set in init.
        loyaltyPoints = response.loyaltyPoints
        hasRewards.set(loyaltyPoints != 0)
        couponCount = response.couponCount
        language = response.language ?: ""
        // The model is saved before updateProfileFields and the Braze calls, because both read the
        // stored model rather than the response.
        val model = LocaleProvider.getUserModel()
        model.userName = response.name
        model.userEmail = response.email
        model.profilePic = response.image ?: ""
        LocaleProvider.saveUserModel(model)
        updateProfileFields()
        updateCartBadge()
        // Each Braze call is skipped when there is no current Braze user.
        Braze.getInstance(mContext).currentUser
            ?.setFirstName(LocaleProvider.getUserModel().userName)
        Braze.getInstance(mContext).currentUser
            ?.setEmail(LocaleProvider.getUserModel().userEmail)
        Braze.getInstance(mContext).currentUser
            ?.setCustomUserAttribute("image", LocaleProvider.getUserModel().profilePic)
        Braze.getInstance(mContext).currentUser
            ?.setPhoneNumber(LocaleProvider.getUserModel().userMobile)
        // Other screens subscribed to EventBus get the new picture URL, which is empty when the
        // response has no image.
        EventBus.getDefault().post(ProfilePicEvent(LocaleProvider.getUserModel().profilePic))

    }

    /**
     * Does nothing when no address is active; otherwise the result reaches addressList through
     * onAddressListLoaded.
     */
    fun loadNearbyItems() {
        val currentSelectedAddress: AddressEntity? = getCurrentSelectedAddress();
        currentSelectedAddress?.let {
            // A missing coordinate is sent as 0.0.
            val clientLatitude: Double = it.latitude ?: 0.0;
            val clientLongitude: Double = it.longitude ?: 0.0;
            mUserRepo.getAddressList(clientLatitude, clientLongitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::onAddressListLoaded
                ) { onErrorLoadData(it) }
                .also {
                    disposable.add(it)
                }
        }
    }

    fun onMembershipLoaded(response: MembershipResponse) {
        loading.set(false)
        if (response.success && response.data != null) {
            // The status comparison is exact and case-sensitive; a failed response or null data
            // leaves activeStatus and the referral fields unchanged.
            if (response.data!!.status == "Active") {
                activeStatus.set(true)
                referralCode.set(response.data?.referralCode)
                membershipStatus.postValue(response)
            } else {
                activeStatus.set(false)
            }
        }
    }

    /**
     * The two lists reach orders and cartItems, and the cart order ids also go to the help-center
     * analytics event.
     */
    fun loadCartData() {
        mUserRepo.getCartData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onCartLoaded(it) },
                { onErrorLoadData(it) }
            ).also { disposable.add(it) }
    }


    /**
     * Starts three independent requests with no ordering between their callbacks; each failure is
     * reported on its own through errorEvent.
     */
    fun refreshAll() {
        loadUserProfile()
        loadMembershipStatus()
        loadBalance()
    }


    fun onBannersLoaded(response: BannersResponse) {
        loading.set(false)
        bannersLiveData.postValue(response)
    }

    /**
     * Disposing cancels in-flight requests so that no callback touches this view model after it is
     * cleared; CompositeDisposable also disposes anything added to it later.
     */
    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    // --- Profile update events/state ---
    val profileIncomplete = ObservableBoolean()

    /**
     * Init blocks and property initializers run in declaration order, so this block can only use
     * properties declared above it, such as profileIncomplete.
     */
    init {
        activeStatus.set(false)
        // The comparison ignores case, so "AR" also sets the flag.
        if (LocaleProvider.getUserModel().language.equals("ar", ignoreCase = true)) {
            arabicFlag.set(true)
        } else {
            arabicFlag.set(false)
        }
        busy.set(false)
        // initialize reward points state
        val rewards = AppController.userModel.loyaltyPoint
        // Only an explicit zero clears hasRewards.
        hasRewards.set(rewards != 0)
        profileIncomplete.set(!(LocaleProvider.getUserModel().userName.isNullOrBlank() || GuestUserChecker.isGuest(
            LocaleProvider.getUserModel()
        )))
    }


    /**
     * Updates only the observable name and the posted event; the stored user model in
     * LocaleProvider is not changed here.
     */
    fun onProfileUpdated(response: UserProfileResponse) {
        userProfileEvent.postValue(response)

        profileIncomplete.set(!(response.name.isNullOrBlank()))

        userName.set(response.name)
    }

    fun updateProfile(request: UpdateProfileRequest) {
        mUserRepo.updateProfile(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::onProfileUpdated
            ) {
                onErrorLoadData(it)
            }.also {
                disposable.add(it)
            }
    }

    private val registrationLiveData = MutableLiveData<RegistrationResponse?>()

    /**
     * Observers receive the response, or null after a failed register call.
     */
    fun registrationResult(): LiveData<RegistrationResponse?> = registrationLiveData

    /** A failed registration gives a null result. */
    fun register(request: RegistrationRequest) {
        mUserRepo.register(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(registrationLiveData::setValue) {
                onErrorLoadData(it)
                // setValue is used because this error handler already runs on the main thread.
                registrationLiveData.value = null
            }.also { disposable.add(it) }
    }

    /**
     * The request carries the stored name, image, email and mobile with the new language.
     */
    fun setUserLanguage(newLanguage: String) {
        var updateProfileRequest = UpdateProfileRequest()
        updateProfileRequest.language = newLanguage
        updateProfileRequest.name = LocaleProvider.getUserModel().userName;
        updateProfileRequest.image = LocaleProvider.getUserModel().profilePic;
        updateProfileRequest.email = LocaleProvider.getUserModel().userEmail;
        updateProfileRequest.mobile =
            LocaleProvider.getUserModel().userMobile

        // The local language change runs as a coroutine while the profile update starts right
        // after, so neither waits for the other.
        viewModelScope.launch {
            setSelectedLanguageUseCase(newLanguage)
        }
        updateProfile(updateProfileRequest);
    }

    /**
     * Null or empty values in the response leave the earlier referrer fields and promo code in
     * place; a null data object changes nothing.
     */
    fun applyReferralDetails(currentUserReferalCode: MembershipResponse) {
        currentUserReferalCode.data?.let {
            if (!it.referrerName.isNullOrEmpty()) referrerName.set(it.referrerName)
            if (!it.referrerPhone.isNullOrEmpty()) referrerPhone.set(it.referrerPhone)
            if (!it.referrerEmail.isNullOrEmpty()) referrerEmail.set(it.referrerEmail)
            if (!it.promoCode.isNullOrEmpty()) promoCode = it.promoCode.toString()
        }
    }

    /**
     * The loaded items are published on notifications through onGroupItemsLoaded.
     */
    fun loadGroupItems(groupId: String) {
        mUserRepo.getGroupItems(groupId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onGroupItemsLoaded(it) }
            ) {
                onErrorLoadData(it)
            }
            .also {
                disposable.add(it)
            }
    }

    private fun onGroupItemsLoaded(list: List<Question>) {
        notificationsLiveData.postValue(list)
    }

    fun onAddressListLoaded(data: List<AddressItem> ) {
        addressListLiveData.postValue(data);

    }


    /**
     * Null cart entries contribute null ids to the list; the event runs on the IO dispatcher so
     * the caller is not delayed.
     */
    private fun sendHelpCenterScreenLoadedEvent(products: List<String?>) {
        viewModelScope.launch(Dispatchers.IO) {
            helpCenterScreenLoadedEventUseCase(products)
        }
    }

    /**
     * The four steps run in order inside one coroutine; if one throws, the ones after it do not
     * run.
     */
    fun clearUserData() {
        viewModelScope.launch(Dispatchers.IO) {
            clearCountriesUseCase()
            OrderUtils.setUserLoggedIn(false)
            clearActiveAddressUseCase()
            setCompleteRegistrationStatusUseCase.execute(false)
        }
    }

    val logoutResult = MutableLiveData<LogoutResult>()

    /** Ends this device's session on the backend; a failure is handed on with its message. */
    fun logout() {
        // The backend call is keyed by the device id stored in the user model.
        mUserRepo.logout(LocaleProvider.getUserModel().userDeviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(logoutResult::setValue) { logoutResult.value = LogoutResult(LogoutResult.Status(it.message)) }
            .also { disposable.add(it) }
    }

    /** Keeps the user's Firebase token (the profile picture's upload signs in with it). */
    fun repositoryGetUserGenerateToken() {
        mUserRepo.getFirebaseToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val model = LocaleProvider.getUserModel()
                // The model is read, changed and saved inside the main-thread callback, so the
                // token replaces any earlier one.
                model.firebaseToken = response.token
                LocaleProvider.saveUserModel(model)
            }) { onErrorLoadData(it) }
            .also { disposable.add(it) }
    }

    fun orderChatClicked() {
        viewModelScope.launch(Dispatchers.IO) {
            // Sends the stored user id to the analytics use case on the IO dispatcher.
            instantChatSectionClickedEventUseCase(LocaleProvider.getUserModel().userId)
        }
    }

    val whatsAppEnabled = ObservableBoolean()
    val defaultWhatsAppSetting = WhatsAppSetting()


    /**
     * The count comes from AppStateUtils, not from the cart data loaded by loadCartData.
     */
    private fun updateCartBadge() {
        badgeCount.set(AppStateUtils.getCartItemCount().toString())
    }
    /**
     * Blocks the calling thread until the use case returns; a null result makes loadNearbyItems
     * skip its request.
     */
    private fun getCurrentSelectedAddress(): AddressEntity? {
        val addressEntity = runBlocking {
            getActiveAddressUseCase().valueOrNull()
        }

        return addressEntity
    }

    /**
     * Runs after defaultWhatsAppSetting is constructed above, so the default always starts
     * disabled.
     */
    init {
        defaultWhatsAppSetting.enabled = false;
    }

}
