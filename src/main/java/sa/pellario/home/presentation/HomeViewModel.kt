package sa.pellario.home.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import component.HomeComponent
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.util.Collections
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.flow.update
import lj.GetActiveAddressFlowUseCase
import nana.client.address.boundaries.entities.AddressEntity
import outcome.valueOrNull
import retrofit2.HttpException
import sa.pellario.home.domain.entities.ActiveOrderEntity
import sa.pellario.home.domain.entities.BusinessSectorComponent
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.StoresListComponent
import sa.pellario.home.domain.usecases.GetActiveOrderChangesFlowUseCase
import sa.pellario.home.domain.usecases.GetHomeComponentsUseCase
import sa.pellario.home.domain.usecases.GetStoresListExtraDetailsUseCase

/**
 * What the home screen shows: components is the list exactly as the adapter holds it (the active
 * order card first when there is one), locationState a problem shown in place of the list.
 */
data class HomeUiState(
    val address: AddressEntity? = null,
    val components: List<HomeComponent> = emptyList(),
    val loading: Boolean = false,
    val locationState: HomeLocationState? = null
)

/**
 * The home's stores for the active address, reloaded when the address changes, on pull to refresh
 * and when the app comes back from the background; the active order; the time slots of the stores
 * that come on screen.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val getActiveAddressFlowUseCase: GetActiveAddressFlowUseCase,
    private val getHomeComponentsUseCase: GetHomeComponentsUseCase,
    val getActiveOrderChangesFlowUseCase: GetActiveOrderChangesFlowUseCase,
    val getStoresListExtraDetailsUseCase: GetStoresListExtraDetailsUseCase
) : ViewModel() {

    private val mutableUiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = mutableUiState.asStateFlow()

    /** Keys of the list items whose time slots are being loaded. */
    val processedIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    private val messages = MutableSharedFlow<HomeMessage>(extraBufferCapacity = 64)
    private val loads = MutableSharedFlow<AddressEntity>(replay = 1)

    /** Set while the home itself changes the active address, so that change does not reload it. */
    @Volatile
    private var transitionBlocked = false
    private var addressVoted = false

    init {
        merge(
            getActiveAddressFlowUseCase()
                .mapNotNull { it.valueOrNull() }
                .distinctUntilChanged()
                .map { HomeEffect.AddressChanged(it) },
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
            }
        ).onEach(::reduce).launchIn(viewModelScope)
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

    private fun reduce(effect: HomeEffect) {
        when (effect) {
            is HomeEffect.AddressChanged -> {
                mutableUiState.update { it.copy(address = effect.address) }
                if (!transitionBlocked) loads.tryEmit(effect.address)
            }
            is HomeEffect.BackgroundResumeEffect -> uiState.value.address?.let { loads.tryEmit(it) }
            is HomeEffect.ActiveOrder.Show -> setActiveOrder(effect.order)
            HomeEffect.ActiveOrder.Hidden -> setActiveOrder(null)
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
            }
            is HomeEffect.LocationCheckResult.LocationSupported -> showProblem(HomeLocationState.OutOfServiceState(effect.isVoted))
            is HomeEffect.LocationCheckResult.LocationError -> showProblem(
                when (effect.error) {
                    is IOException -> HomeLocationState.NoConnectionState
                    is HttpException -> HomeLocationState.ServerErrorState
                    else -> HomeLocationState.GenericErrorState
                }
            )
            is HomeEffect.StoreEffect.StoreSelected -> updateStores(effect.pair.second)
            is HomeEffect.StoreEffect.StoresLoaded -> updateStores(effect.stores)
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
}
