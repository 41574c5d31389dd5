package sa.pellario.home.presentation

import com.norlaria.nanamarket.nanalocation.NanaLocation
import nana.client.address.boundaries.entities.AddressEntity
import sa.pellario.home.domain.entities.ActiveOrderEntity
import sa.pellario.home.domain.entities.LoyaltyBalanceEntity
import sa.pellario.home.domain.entities.StoreComponentEntity
import sa.pellario.home.domain.entities.UnratedOrderEntity

/** What the home view model's pipelines produce; the view model folds each into the screen state. */
sealed class HomeEffect {
    data class AddressChanged(val address: AddressEntity) : HomeEffect()

    /** Reload the home for the active address; reason says what asked for it. */
    data class BackgroundResumeEffect(val reason: String) : HomeEffect()

    sealed class ActiveOrder : HomeEffect() {
        /** The order could not be read; the card keeps what it showed. */
        object None : ActiveOrder()
        object Hidden : ActiveOrder()
        data class Show(val order: ActiveOrderEntity) : ActiveOrder()
    }

    sealed class LocationCheckResult : HomeEffect() {
        object LocationChecking : LocationCheckResult()
        data class StoresFound(val components: List<*>) : LocationCheckResult()

        /** Only one store delivers to the address: it opens by itself. */
        data class SingleStoreFound(val store: StoreComponentEntity) : LocationCheckResult()

        /** No store delivers to the address; isVoted tells whether the user asked for it already. */
        data class LocationSupported(val isVoted: Boolean) : LocationCheckResult()
        data class LocationError(val error: Throwable) : LocationCheckResult()
    }

    sealed class StoreEffect : HomeEffect() {
        /** The stores of one list item (key) whose time slots are being loaded. */
        class StoreSelected(pair: Pair<*, *>) : StoreEffect() {
            @Suppress("UNCHECKED_CAST")
            val pair = pair as Pair<String, List<StoreComponentEntity>>
        }

        data class StoresLoaded(val stores: List<StoreComponentEntity>) : StoreEffect()
    }

    /** The text the header shows in place of the address. */
    data class AddressText(val text: String) : HomeEffect()

    /** Setting a detected location as the active address. */
    sealed class LocationState : HomeEffect() {
        object Idle : LocationState()

        /** No store delivers there; isVoted tells whether the user voted for the point already. */
        data class Submitted(val isVoted: Boolean) : LocationState()
        data class Error(val error: Throwable, val location: NanaLocation) : LocationState()
        object Done : LocationState()
    }

    /** Detecting the current location. */
    sealed class LocationStatus : HomeEffect() {
        object Detecting : LocationStatus()
        data class Detected(val location: NanaLocation) : LocationStatus()

        /** Location is off, not permitted, or gave no fix. */
        object Unavailable : LocationStatus()
    }

    sealed class Location : HomeEffect() {
        /** The current location is far from the active address. */
        object PermissionGranted : Location()
    }

    sealed class Status : HomeEffect() {
        object Loading : Status()
    }

    /** The vote for service at a point, as sent. */
    sealed class VoteResult : HomeEffect() {
        data class Success(val alreadyVoted: Boolean) : VoteResult()
        data class Failure(val message: String) : VoteResult()
    }

    /** Whether the point of the active address was voted for. */
    sealed class VoteState : HomeEffect() {
        object Pending : VoteState()
        object Completed : VoteState()
        data class Failed(val error: Throwable) : VoteState()
    }

    sealed class VoteStatus : HomeEffect() {
        data class Changed(val voted: Boolean) : VoteStatus()
    }

    /** The unread newsfeed count. */
    sealed class Feedback : HomeEffect() {
        data class Success(val count: String) : Feedback()
        data class Failure(val error: Throwable) : Feedback()
    }

    /** The orders delivered and not rated yet. */
    sealed class Result : HomeEffect() {
        data class Success(val orders: List<UnratedOrderEntity>) : Result()
        data class Failure(val error: Throwable) : Result()
    }

    data class LoyaltyBalance(val balance: LoyaltyBalanceEntity) : HomeEffect()

    /** A link to open. */
    data class NavigateTo(val link: String) : HomeEffect()

    sealed class Dialog : HomeEffect() {
        object RateApp : Dialog()
    }

    data class Toast(val text: String) : HomeEffect()

    /** The chat database of the user's country was signed in to. */
    data class ChatSignedIn(val databaseUrl: String) : HomeEffect()
}
