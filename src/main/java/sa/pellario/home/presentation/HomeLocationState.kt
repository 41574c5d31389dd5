/*
 * Nine variants: every one is a singleton object except OutOfServiceState, a data class whose
 * isVoted flag tells apart the out-of-coverage state by whether the user already voted for service
 * there.
 */
package sa.pellario.home.presentation

/** The problems that the home shows in place of its list. */
sealed class HomeLocationState {
    data class OutOfServiceState(val isVoted: Boolean) : HomeLocationState()
    object LocationNotFoundState : HomeLocationState()
    object LocationErrorState : HomeLocationState()
    object LocationDisclosureState : HomeLocationState()
    object NoConnectionState : HomeLocationState()
    object ConnectionLostState : HomeLocationState()
    object ServerErrorState : HomeLocationState()
    object GenericErrorState : HomeLocationState()
    object DetectingLocationState : HomeLocationState()
}
