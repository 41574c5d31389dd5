package sa.pellario.home.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import apputils.AppUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.norlaria.nanamarket.AppController
import com.norlaria.nanamarket.R
import com.norlaria.nanamarket.nanalocation.NanaLocation
import component.HomeComponent
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.Collections
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import lj.CheckAddressSupportedUseCase
import lj.CreateOrUpdateAddressUseCase
import lj.GetActiveAddressFlowUseCase
import lj.SetActiveAddressModelUseCase
import locale.LocaleProvider
import mw.GetLocationAvailabilityAndUpdatesFlowUseCase
import nana.client.address.boundaries.entities.AddressEntity
import outcome.Outcome
import outcome.valueOrNull
import permissions.LocationPermissionHelper
import retrofit2.HttpException
import sa.pellario.home.domain.entities.ActiveOrderEntity
import sa.pellario.home.domain.entities.BusinessSectorComponent
import sa.pellario.home.domain.entities.LoyaltyBalanceEntity
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.StoresListComponent
import sa.pellario.home.domain.usecases.CancelOrderUseCase
import sa.pellario.home.domain.usecases.GetActiveOrderChangesFlowUseCase
import sa.pellario.home.domain.usecases.GetAddressVoteUseCase
import sa.pellario.home.domain.usecases.GetHomeComponentsUseCase
import sa.pellario.home.domain.usecases.GetLoyaltyBalanceUseCase
import sa.pellario.home.domain.usecases.GetStoresListExtraDetailsUseCase
import sa.pellario.home.domain.usecases.SignInToFirebaseWithTokenUseCase
import sa.pellario.home.domain.usecases.SubscribeOnUnreadNewsfeedCountUseCase
import sa.pellario.home.domain.usecases.UnratedOrdersUseCase
import sa.pellario.home.domain.usecases.VoteForSupportAddressUseCase
import xk.CurrentCountryUseCase

/**
 * What the home screen shows: components is the list exactly as the adapter holds it (the active
 * order card first when there is one), locationState a problem shown in place of the list,
 * addressText what the header shows in place of the address.
 */
data class HomeUiState(
    val address: AddressEntity? = null,
    val components: List<HomeComponent> = emptyList(),
    val loading: Boolean = false,
    val locationState: HomeLocationState? = null,
    val addressText: String? = null,
    val balance: LoyaltyBalanceEntity? = null,
    val unreadNewsfeed: String? = null
)

/**
 * Runs the home screen's messages into effects: the home's stores for the active address,
 * reloaded when the address changes, on pull to refresh and when the app comes back from the
 * background; the active order; the time slots of the stores that come on screen; the current
 * location and the vote for service where no store delivers; the loyalty balance, the unread
 * newsfeed count, the orders to rate and the home's dialogs. The screen state folds the effects;
 * those the screen acts on once come out of effects.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getActiveAddressFlowUseCase: GetActiveAddressFlowUseCase,
    private val getHomeComponentsUseCase: GetHomeComponentsUseCase,
    val getActiveOrderChangesFlowUseCase: GetActiveOrderChangesFlowUseCase,
    val getStoresListExtraDetailsUseCase: GetStoresListExtraDetailsUseCase,
    val checkAddressSupportedUseCase: CheckAddressSupportedUseCase,
    val createOrUpdateAddressUseCase: CreateOrUpdateAddressUseCase,
    val setActiveAddressModelUseCase: SetActiveAddressModelUseCase,
    val voteForSupportAddressUseCase: VoteForSupportAddressUseCase,
    private val getAddressVoteUseCase: GetAddressVoteUseCase,
    val getLoyaltyBalanceUseCase: GetLoyaltyBalanceUseCase,
    val subscribeOnUnreadNewsfeedCountUseCase: SubscribeOnUnreadNewsfeedCountUseCase,
    val unratedOrdersUseCase: UnratedOrdersUseCase,
    private val cancelOrderUseCase: CancelOrderUseCase,
    val signInToFirebaseWithTokenUseCase: SignInToFirebaseWithTokenUseCase,
    val locationAvailabilityAndUpdatesFlowUseCase: GetLocationAvailabilityAndUpdatesFlowUseCase,
    val currentCountryUseCase: CurrentCountryUseCase,
    val dispatcher: CoroutineDispatcher
) : ViewModel() {

    private val mutableUiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = mutableUiState.asStateFlow()

    private val events = Channel<HomeEffect>(Channel.BUFFERED)

    /** What the screen shows or opens once: toasts, dialogs, links, the single store. */
    val effects: Flow<HomeEffect> = events.receiveAsFlow()

    /** Keys of the list items whose time slots are being loaded. */
    val processedIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    /** The latest messages are replayed: the pipelines below start listening one after another. */
    private val messages = MutableSharedFlow<HomeMessage>(replay = 16, extraBufferCapacity = 64)
    private val loads = MutableSharedFlow<AddressEntity>(replay = 1)

    /** Set while the home itself changes the active address, so that change does not reload it. */
    @Volatile
    private var transitionBlocked = false
    private var addressVoted = false
    private var loadedOnce = false
    private var orderShown = false

    /** The address whose only store was opened by itself. */
    private var singleStoreAddressId: String? = null

    /** The latest location detected. */
    @Volatile
    var lastLocation: NanaLocation? = null

    /** The scope that the location updates are shared in. */
    val job: CoroutineContext
        get() = viewModelScope.coroutineContext

    init {
        merge(
            messages.filterIsInstance<HomeMessage.PullToRefresh>()
                .transform<HomeMessage.PullToRefresh, HomeEffect> { PullToRefreshSuspend(this@HomeViewModel)(this) },
            messages.filterIsInstance<HomeMessage.Resumed>()
                .flatMapLatest { message -> flow { ReadyFlatMap(this, message) } },
            messages.filterIsInstance<HomeMessage.Fetch>()
                .flatMapLatest { message -> flow<HomeEffect.ActiveOrder> { FlatMapLatestFetch(this@HomeViewModel)(this, message) } },
            TransitionMapFlow(
                LoadingStoresFlow(
                    FilteredStoresFlow(
                        // Scrolling sends many of these; they queue here so a slow time slot
                        // request never holds up the other messages.
                        messages.filterIsInstance<HomeMessage.SectorSelected>()
                            .buffer(Channel.UNLIMITED)
                            .transform<HomeMessage.SectorSelected, Pair<String, List<StoreComponentEntity>>> {
                                BusinessSectorsEmitter(it, this@HomeViewModel)(this)
                            }
                    )
                )
            ).transformWhile<HomeEffect.StoreEffect.StoreSelected, HomeEffect> { StoreFilterTransform(this@HomeViewModel)(this, it) },
            loads.flatMapLatest { address ->
                TransitionLocationFlow(flow { emit(getHomeComponentsUseCase(address)) }, this@HomeViewModel)
                    .onStart { LoadingStateLambda()(this) }
            }.transformWhile<HomeEffect.LocationCheckResult, HomeEffect> { StoresCountCheckLambda(this@HomeViewModel)(this, it) },
            ReadyFilterFlow(messages).flatMapLatest { message ->
                flow<Any?> { FlatMapLatestCollector(this@HomeViewModel)(this, message as HomeMessage.Startup) }
            },
            messages.filterIsInstance<HomeMessage.Refresh>().flatMapLatest { message ->
                merge(
                    flow<Any?> { FlatMapLatestTransition(this@HomeViewModel)(this, message) },
                    flow<HomeEffect> { HourlyRefreshFlatMap(this, message) }
                )
            },
            SuccessFilterFlow(messages).flatMapLatest { message -> flow { SuccessFlatMap(this, message as HomeMessage.Loaded) } },
            OrderFilterFlow(messages).flatMapLatest { flow { ResultMapper(this) } },
            ActiveFilterFlow(messages).flatMapLatest { message ->
                flow { ApplyOrderSuspend(this@HomeViewModel, message as HomeMessage.HelpCenterSectionClicked)(this) }
            },
            FeedbackFilterFlow(messages).flatMapLatest { flow { TransitionCollector(this@HomeViewModel)(this) } },
            TransitionBranchFlow(messages).flatMapLatest { message ->
                flow { flatMapLatestDialog(this@HomeViewModel, message as HomeMessage.DialogMessage) }
            },
            TransitionFilterFlow(messages).flatMapLatest { message ->
                flow { flatMapLatestToast(this@HomeViewModel, message as HomeMessage.ToastMessage) }
            },
            NavigationFilterFlow(messages).map { it as HomeMessage.NavigationMessage }.flatMapLatest { message ->
                if (message.link != null) UpstreamFlow(flowOf(message))
                else flow { FlatMapLatestSuspend(this@HomeViewModel)(this, message) }
            },
            FilterVoteFlow(messages).flatMapLatest {
                val address = uiState.value.address
                if (address?.latitude == null || address.longitude == null) emptyFlow()
                else MappedFlow(getAddressVoteUseCase(address.latitude, address.longitude))
            },
            messages.filterIsInstance<HomeMessage.ChangeVote>().flatMapLatest { message -> flow { setVote(this@HomeViewModel, message) } },
            FilterFlow(messages).flatMapLatest { message ->
                when (message) {
                    is HomeMessage.PendingLocation -> flow { flatMapLatestLocation(this@HomeViewModel, message) }
                        .transformWhile {
                            if (it is HomeEffect.LocationStatus) transformLocationEffect(this, it, this@HomeViewModel)
                            else emit(it).let { true }
                        }
                    is HomeMessage.SetLocation -> flow<HomeEffect.LocationState> { LocationTransitionCollector(this@HomeViewModel, message)(this) }
                        .transformWhile { DeliverUnsupportedLocation(this@HomeViewModel)(this, it) }
                }
            },
            FilterPermissionFlow(messages).flatMapLatest { message ->
                flow { if (message is HomeMessage.Selected) PermissionArrayFlow(this, message) else PermissionGrantedEmitter(this) }
            },
            FilteredFlow2(messages).flatMapLatest { flow { PermissionGrantedEmitter(this) } },
            IdleFilterFlow(messages).flatMapLatest { flow { EmitIdleState()(this) } },
            flow { messages.collect(FilterAddressCollector(this)) }.flatMapLatest {
                flow {
                    setActiveAddress(this@HomeViewModel)
                    send(HomeMessage.PendingLocation)
                }
            },
            FilteredFlow(messages).flatMapLatest { message -> flow<Any?> { FlatMapLatestRetry(this@HomeViewModel)(this, message as HomeMessage.CountryChanged) } },
            // Last, so that every message above is listened for when the address is first read.
            getActiveAddressFlowUseCase()
                .onEach { if (it is Outcome.Failure) send(HomeMessage.Address) }
                .mapNotNull { it.valueOrNull() }
                .distinctUntilChanged()
                .map { HomeEffect.AddressChanged(it) }
        ).onEach(::reduce).launchIn(viewModelScope)

        currentCountryUseCase().filterNotNull().distinctUntilChangedBy { it.countryCode }
            .onEach { send(HomeMessage.CountryChanged) }
            .launchIn(viewModelScope)
    }

    fun send(message: HomeMessage) {
        messages.tryEmit(message)
    }

    fun setTransitionBlocked(blocked: Boolean) {
        transitionBlocked = blocked
    }

    fun isAddressVoted(): Boolean = addressVoted

    fun setAddressVote(voted: Boolean) {
        addressVoted = voted
    }

    /** Coming back from the background reloads the home like a pull to refresh. */
    fun readyEffects() = flow<HomeEffect> { BackgroundRefreshLambda(this@HomeViewModel)(this) }

    /** After the home's stores are shown: an order delivered and not rated asks for its rating. */
    fun HomeMessage.Loaded.successEffects() = flow<HomeEffect> { ResultMapper(this) }

    fun getString(@StringRes res: Int, arg: String): String = context.getString(res, arg)

    /** The header's text in place of the address. */
    fun createSetAddressLocation(@StringRes res: Int, arg: String): HomeEffect = HomeEffect.AddressText(getString(res, arg))

    @JvmName("activeAddressSetter")
    fun getSetActiveAddressModelUseCase() = setActiveAddressModelUseCase

    /** The launch mode the remote config set, sent with the banner events. */
    fun getRemoteString(): String = FirebaseRemoteConfig.getInstance().getString("launch_mode")

    fun isGuestFor(): Boolean = LocaleProvider.getUserModel().userToken.isBlank()

    /** The only store of the active address was opened by itself already. */
    fun hasAddressFor(): Boolean = singleStoreAddressId != null && singleStoreAddressId == uiState.value.address?.id

    /** Some loyalty points expire soon: the home stays to show it. */
    fun hasBalanceExpiringSoonFor(): Boolean = (uiState.value.balance?.expiringPoints ?: 0) > 0

    /** Cancels the order a help center section was for and says how it went. */
    suspend fun cancelOrderOnMessageFor(orderId: String) {
        when (val result = cancelOrderUseCase(orderId)) {
            is Outcome.Success -> {
                events.send(HomeEffect.Toast(result.value))
                send(HomeMessage.Fetch)
            }
            is Outcome.Failure -> events.send(HomeEffect.Toast(result.error.message ?: context.getString(R.string.error_happen_try_again)))
        }
    }

    /** A navigation message without a link opens the help center. */
    suspend fun processNavigationMessage(collector: FlowCollector<HomeEffect.NavigateTo>) {
        collector.emit(HomeEffect.NavigateTo(HELP_CENTER_LINK))
    }

    /** The user went to rate the app: the prompt is not shown again. */
    fun onRateAppButtonClickedFor() {
        AppController.preferences.edit().putBoolean(RATE_APP_DONE, true).apply()
        events.trySend(HomeEffect.NavigateTo(AppUtils.getStoreLink(context).toString()))
    }

    /** The rate-app prompt shows until the user rates, at most once a week. */
    fun isRateAppDue(): Boolean {
        val preferences = AppController.preferences
        val now = System.currentTimeMillis()
        if (preferences.getBoolean(RATE_APP_DONE, false) || now - preferences.getLong(RATE_APP_ASKED_AT, 0) < WEEK_MILLIS) return false
        preferences.edit().putLong(RATE_APP_ASKED_AT, now).apply()
        return true
    }

    /** The device's latest location fix, when location is permitted and on. */
    @SuppressLint("MissingPermission")
    fun currentLocation(): NanaLocation? {
        if (!LocationPermissionHelper.hasLocationPermission(context)) return null
        val manager = context.getSystemService(LocationManager::class.java)
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?.let { NanaLocation(it.latitude, it.longitude, it.accuracy) }
    }

    /** Whether the device is more than FAR_METERS from the active address; the fix is kept in lastLocation. */
    fun checkIfCurrentLocationFarFromActiveAddress(): Boolean {
        val address = uiState.value.address ?: return false
        val latitude = address.latitude ?: return false
        val longitude = address.longitude ?: return false
        val location = currentLocation() ?: return false
        lastLocation = location
        val meters = FloatArray(1)
        android.location.Location.distanceBetween(latitude, longitude, location.latitude, location.longitude, meters)
        return meters[0] > FAR_METERS
    }

    fun refreshLocation() = send(HomeMessage.LocationChanged)

    /** Location off is told in the header until it is on again. */
    fun lw.LocationAvailability.toHomeEffect(): HomeEffect = when (this) {
        lw.LocationAvailability.Enabled -> HomeEffect.LocationState.Idle
        else -> createSetAddressLocation(R.string.location_service_is_off, "")
    }

    private suspend fun reduce(effect: Any?) {
        when (effect) {
            is HomeEffect.AddressChanged -> {
                addressVoted = false
                mutableUiState.update { it.copy(address = effect.address, addressText = null) }
                if (!transitionBlocked && effect.address.latitude != null) loads.tryEmit(effect.address)
            }
            is HomeEffect.BackgroundResumeEffect -> uiState.value.address?.takeIf { it.latitude != null }?.let { loads.tryEmit(it) }
            is HomeEffect.ActiveOrder.Show -> {
                orderShown = true
                setActiveOrder(effect.order)
            }
            HomeEffect.ActiveOrder.Hidden -> {
                setActiveOrder(null)
                // An order that just ended asks for its rating.
                if (orderShown) send(HomeMessage.OrderFilter)
                orderShown = false
            }
            HomeEffect.ActiveOrder.None -> Unit
            HomeEffect.LocationCheckResult.LocationChecking ->
                mutableUiState.update { it.copy(loading = true) }
            is HomeEffect.LocationCheckResult.StoresFound -> {
                processedIds.clear()
                mutableUiState.update { state ->
                    state.copy(
                        loading = false,
                        locationState = null,
                        components = state.components.filterIsInstance<ActiveOrderEntity>() +
                            effect.components.filterIsInstance<HomeComponent>()
                    )
                }
                if (!loadedOnce) send(HomeMessage.Loaded)
                loadedOnce = true
            }
            is HomeEffect.LocationCheckResult.SingleStoreFound -> {
                singleStoreAddressId = uiState.value.address?.id
                events.send(effect)
            }
            is HomeEffect.LocationCheckResult.LocationSupported -> {
                showProblem(HomeLocationState.OutOfServiceState(effect.isVoted))
                send(HomeMessage.Vote)
            }
            is HomeEffect.LocationCheckResult.LocationError -> showProblem(
                when (effect.error) {
                    is IOException -> HomeLocationState.NoConnectionState
                    is HttpException -> HomeLocationState.ServerErrorState
                    else -> HomeLocationState.GenericErrorState
                }
            )
            is HomeEffect.StoreEffect.StoreSelected -> updateStores(effect.pair.second)
            is HomeEffect.StoreEffect.StoresLoaded -> updateStores(effect.stores)
            is HomeEffect.AddressText -> mutableUiState.update { it.copy(addressText = effect.text) }
            HomeEffect.LocationState.Idle, is HomeEffect.LocationStatus.Detected ->
                mutableUiState.update { it.copy(addressText = null) }
            HomeEffect.LocationState.Done -> {
                // The detected location is the active address now: load it, and later changes again.
                transitionBlocked = false
                getActiveAddressFlowUseCase().first().valueOrNull()?.let { address ->
                    mutableUiState.update { it.copy(address = address, addressText = null) }
                    loads.emit(address)
                }
            }
            is HomeEffect.LocationState.Error ->
                events.send(HomeEffect.Toast(effect.error.message ?: context.getString(R.string.error_happen_try_again)))
            is HomeEffect.VoteResult -> {
                events.send(effect)
                if (effect is HomeEffect.VoteResult.Success) send(HomeMessage.Vote)
            }
            HomeEffect.VoteState.Completed -> send(HomeMessage.ChangeVote(true))
            is HomeEffect.VoteStatus.Changed -> mutableUiState.update { state ->
                if (state.locationState !is HomeLocationState.OutOfServiceState) state
                else state.copy(locationState = HomeLocationState.OutOfServiceState(effect.voted))
            }
            is HomeEffect.Feedback.Success -> mutableUiState.update { it.copy(unreadNewsfeed = effect.count) }
            is HomeEffect.LoyaltyBalance -> mutableUiState.update { it.copy(balance = effect.balance) }
            is HomeEffect.Result.Success -> if (effect.orders.isNotEmpty()) events.send(effect)
            is HomeEffect.Location, is HomeEffect.Dialog, is HomeEffect.NavigateTo, is HomeEffect.Toast -> events.send(effect as HomeEffect)
            is HomeEffect.ChatSignedIn -> logging.Logger.log("Signed in to the chat database ${effect.databaseUrl}")
            else -> Unit
        }
    }

    private fun showProblem(state: HomeLocationState) = mutableUiState.update {
        it.copy(loading = false, locationState = state, components = it.components.filterIsInstance<ActiveOrderEntity>())
    }

    private fun setActiveOrder(order: ActiveOrderEntity?) = mutableUiState.update { state ->
        state.copy(components = listOfNotNull(order) + state.components.filterNot { it is ActiveOrderEntity })
    }

    /** Puts each updated store card in place of the card of the same store, wherever it is listed. */
    private fun updateStores(updated: List<StoreComponentEntity>) {
        val byId = updated.associateBy { it.store.storeId }
        fun List<StoreComponentEntity>.replaced() = map { byId[it.store.storeId] ?: it }
        mutableUiState.update { state ->
            state.copy(components = state.components.map { component ->
                when (component) {
                    is StoresListComponent -> component.copy(stores = component.stores?.replaced())
                    is BusinessSectorComponent -> component.copy(
                        businessSector = component.businessSector.copy(
                            stores = component.businessSector.stores?.replaced()?.toMutableList()
                        )
                    )
                    else -> component
                }
            })
        }
    }

    companion object {
        /** The help center: the support chat. */
        const val HELP_CENTER_LINK = "nana://home?action=contact"
        const val FAR_METERS = 1000f
        private const val RATE_APP_DONE = "RATE_APP_DONE"
        private const val RATE_APP_ASKED_AT = "RATE_APP_ASKED_AT"
        private const val WEEK_MILLIS = 7L * 24 * 3600 * 1000
    }
}

/** The home's dialogs that are due. */
suspend fun FlowCollector<HomeEffect>.emitDialogEffects(viewModel: HomeViewModel) {
    if (viewModel.isRateAppDue()) emit(HomeEffect.Dialog.RateApp)
}

/** A vote for service at the toast message's point; its result is the toast. */
suspend fun FlowCollector<HomeEffect>.emitToastEffects(viewModel: HomeViewModel, toast: HomeMessage.ToastMessage) {
    LocationSubmitState(viewModel, toast)(this)
}

suspend fun FlowCollector<HomeEffect>.emitLocationStart() {
    emit(HomeEffect.LocationStatus.Detecting)
}

suspend fun FlowCollector<HomeEffect>.detectLocation(viewModel: HomeViewModel, pending: HomeMessage.PendingLocation) {
    val location = viewModel.currentLocation()
    viewModel.lastLocation = location
    emit(location?.let { HomeEffect.LocationStatus.Detected(it) } ?: HomeEffect.LocationStatus.Unavailable)
}

/** A location detected for the stand-in address (one with no point yet) becomes the active address. */
suspend fun FlowCollector<HomeEffect>.emitLocationEnd(viewModel: HomeViewModel) {
    if (!currentCoroutineContext().isActive) return
    val location = viewModel.lastLocation ?: return
    if (viewModel.uiState.value.address?.latitude == null) viewModel.send(HomeMessage.SetLocation(location))
}
