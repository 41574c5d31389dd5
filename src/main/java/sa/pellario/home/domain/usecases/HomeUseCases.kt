package sa.pellario.home.domain.usecases

import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.norlaria.nanamarket.chat.ChatRepository
import com.norlaria.nanamarket.store.model.VoteResponse
import component.HomeComponent
import hj.VoteRequest
import locale.LocaleProvider
import ew.LoadDarkStoreCardTimeSlotsUseCase
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import nana.client.address.boundaries.entities.AddressEntity
import outcome.Outcome
import outcome.outcomeOf
import sa.pellario.home.data.HomeRepository
import sa.pellario.home.domain.entities.ActiveOrderEntity
import sa.pellario.home.domain.entities.BannersComponent
import sa.pellario.home.domain.entities.BusinessSectorsListComponent
import sa.pellario.home.domain.entities.DarkStoreComponent
import sa.pellario.home.domain.entities.HighlightedBusinessSectorsListComponent
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.StoresListComponent
import sa.pellario.home.domain.entities.LoyaltyBalanceEntity
import sa.pellario.home.domain.entities.UnratedOrderEntity
import stores.StoreLocation
import voting.VoteResult

/**
 * The home list for an address: banners, the dark store, the highlighted and the other business
 * sectors, then every store that delivers there. Empty when no store delivers to the address.
 */
class GetHomeComponentsUseCase @Inject constructor(private val repository: HomeRepository) {
    suspend operator fun invoke(address: AddressEntity): Outcome<List<HomeComponent>> = outcomeOf {
        val home = repository.getHomeComponents(address.latitude ?: 0.0, address.longitude ?: 0.0)
        val sectors = home.businessSectors.orEmpty()
        val stores = sectors.flatMap { it.stores.orEmpty() }.distinctBy { it.store.storeId }
        if (stores.isEmpty() && home.darkStore == null) {
            emptyList()
        } else {
            buildList {
                home.banners.orEmpty().filter { it.banners.isNotEmpty() }.forEach { add(BannersComponent(it)) }
                home.darkStore?.let { add(DarkStoreComponent(StoreComponentEntity(store = it))) }
                sectors.filter { it.isHighlighted == true }.takeIf { it.isNotEmpty() }
                    ?.let { add(HighlightedBusinessSectorsListComponent(it, null)) }
                sectors.filter { it.isHighlighted != true }.takeIf { it.isNotEmpty() }
                    ?.let { add(BusinessSectorsListComponent(it, null)) }
                if (stores.isNotEmpty()) add(StoresListComponent(stores))
            }
        }
    }
}

/** The active order now and again every minute while collected. */
class GetActiveOrderChangesFlowUseCase @Inject constructor(private val repository: HomeRepository) {
    operator fun invoke(params: Unit): Flow<Outcome<ActiveOrderEntity?>> = flow {
        while (true) {
            emit(outcomeOf { repository.getActiveOrder() })
            delay(REFRESH_MILLIS)
        }
    }

    private companion object {
        const val REFRESH_MILLIS = 60_000L
    }
}

/** The first time slot of each store of one list item, asked for all stores at once. */
class GetStoresListExtraDetailsUseCase @Inject constructor(
    private val loadTimeSlot: LoadDarkStoreCardTimeSlotsUseCase
) {
    suspend operator fun invoke(params: Pair<String, List<StoreLocation>>): Pair<String, List<StoreComponentEntity>> =
        coroutineScope {
            params.first to params.second.map { async { loadTimeSlot(it) } }.awaitAll()
        }
}

class VoteForSupportAddressUseCase @Inject constructor(private val repository: HomeRepository) {
    suspend operator fun invoke(request: VoteRequest): Outcome<VoteResponse> = outcomeOf { repository.vote(request) }
}

/** Whether the user voted for the point: Pending while not, then Done; Error when it could not be read. */
class GetAddressVoteUseCase @Inject constructor(private val repository: HomeRepository) {
    operator fun invoke(latitude: Double, longitude: Double): Flow<VoteResult> = flow {
        emit(VoteResult.Pending)
        when (val voted = outcomeOf { repository.isVoted(latitude, longitude) }) {
            is Outcome.Success -> if (voted.value) emit(VoteResult.Done)
            is Outcome.Failure -> emit(VoteResult.Error(voted.error))
        }
    }
}

class GetLoyaltyBalanceUseCase @Inject constructor(private val repository: HomeRepository) {
    suspend operator fun invoke(): Outcome<LoyaltyBalanceEntity> = outcomeOf { repository.getLoyaltyBalance() }
}

/** The unread newsfeed count now and again every minute while collected. */
class SubscribeOnUnreadNewsfeedCountUseCase @Inject constructor(private val repository: HomeRepository) {
    operator fun invoke(params: Unit): Flow<Outcome<String>> = flow {
        while (true) {
            emit(outcomeOf { repository.getUnreadNewsfeedCount().toString() })
            delay(60_000L)
        }
    }
}

class UnratedOrdersUseCase @Inject constructor(private val repository: HomeRepository) {
    suspend operator fun invoke(params: Unit): Outcome<List<UnratedOrderEntity>> = outcomeOf { repository.getUnratedOrders() }
}

class CancelOrderUseCase @Inject constructor(private val repository: HomeRepository) {
    suspend operator fun invoke(orderId: String): Outcome<String> = outcomeOf { repository.cancelOrder(orderId) }
}

/**
 * Signs in to the chat database with the token the server gives the user; the token is kept in
 * the session for the chat screens. Blocking: run it off the main thread.
 */
class SignInToFirebaseWithTokenUseCase @Inject constructor(private val chatRepository: ChatRepository) {
    operator fun invoke(): Flow<Outcome<String>> = flow {
        emit(outcomeOf {
            val token = chatRepository.getFirebaseToken().blockingGet().body()?.token
            require(!token.isNullOrBlank()) { "No chat token" }
            Tasks.await(FirebaseAuth.getInstance().signInWithCustomToken(token))
            LocaleProvider.saveUserModel(LocaleProvider.getUserModel().apply { firebaseToken = token })
            token
        })
    }
}
