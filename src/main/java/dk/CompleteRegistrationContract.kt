/*
 * Defines the complete registration screen's state and the event that asks to complete it. It also
 * defines the reducers, each of which turns one state into the next by copying it.
 */
package dk

import jn.Reducer
import nana.client.completeRegistration.domain.useCase.CompleteRegistrationException
import nana.client.userData.boundaries.model.User

/** The complete registration sheet: the user it is for, while it sends, once done, or why it failed. */
data class CompleteRegistrationState(
    val user: User? = null,
    val loading: Boolean = false,
    val completed: Boolean = false,
    val error: Throwable? = null,
)

/** Complete the registration with this name and picture. */
data class CompleteRegistrationEvent(val username: String?, val imgUri: String?)

data class UserLoaded(val user: User) : Reducer<CompleteRegistrationState> {
    override fun reduce(state: CompleteRegistrationState) = state.copy(user = user)
}

object CompleteRegistrationLoading : Reducer<CompleteRegistrationState> {
    /**
     * Clears any earlier error, so a retry starts with none shown.
     */
    override fun reduce(state: CompleteRegistrationState) = state.copy(loading = true, error = null)
}

object CompleteRegistrationCompleted : Reducer<CompleteRegistrationState> {
    /**
     * Leaves error as it is, which is already null after CompleteRegistrationLoading.
     */
    override fun reduce(state: CompleteRegistrationState) = state.copy(loading = false, completed = true)
}

data class CompleteRegistrationError(val error: CompleteRegistrationException) : Reducer<CompleteRegistrationState> {
    /**
     * Keeps user and completed as they were, so the error shows alongside the loaded user.
     */
    override fun reduce(state: CompleteRegistrationState) = state.copy(loading = false, error = error)
}

data class UnexpectedError(val error: Throwable) : Reducer<CompleteRegistrationState> {
    /**
     * Makes the same change as CompleteRegistrationError, but for throwables that are not
     * CompleteRegistrationException.
     */
    override fun reduce(state: CompleteRegistrationState) = state.copy(loading = false, error = error)
}
