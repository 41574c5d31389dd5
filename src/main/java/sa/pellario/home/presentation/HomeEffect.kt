package sa.pellario.home.presentation

import nana.client.address.boundaries.entities.AddressEntity
import sa.pellario.home.domain.entities.ActiveOrderEntity
import sa.pellario.home.domain.entities.StoreComponentEntity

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
}
