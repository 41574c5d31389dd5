/*
 * Turns incoming events into state updates for completing registration. As soon as the event
 * stream is transformed, one flow marks the sheet as viewed and loads the user. Alongside it, each
 * registration event starts a flow that emits a loading update and then either completion or an
 * error.
 */
package nana.client.completeRegistration.presentation

import ak.CompleteRegistrationUseCase
import ak.SetCompleteRegistrationStatusUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dk.CompleteRegistrationCompleted
import dk.CompleteRegistrationError
import dk.CompleteRegistrationEvent
import dk.CompleteRegistrationLoading
import dk.CompleteRegistrationState
import dk.UnexpectedError
import dk.UserLoaded
import jn.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.take
import nana.client.completeRegistration.domain.useCase.CompleteRegistrationException
import javax.inject.Inject
import up.GetUserUseCase

@HiltViewModel
class CompleteRegistrationVM @Inject constructor(
    private val completeRegistrationIntentProcessor: CompleteRegistrationIntentProcessor,
) : BaseViewModel<CompleteRegistrationState>(
    CompleteRegistrationState()
) {

    override fun toTransition(flow: Flow<Any>): Flow<Any> {
        // The status flow runs once, in parallel with event handling, and take(1) ends it after
        // its first emission.
        return merge(
            completeRegistrationIntentProcessor.setCompleteRegistrationSheetViewed().take(1),
            flow.filterIsInstance<CompleteRegistrationEvent>().flatMapLatest {
                completeRegistrationIntentProcessor.completeRegistration(it.username, it.imgUri)
            }
        )
    }

    class CompleteRegistrationIntentProcessor @Inject constructor(
        private val completeRegistrationUseCase: CompleteRegistrationUseCase,
        private val setCompleteRegistrationStatusUseCase: SetCompleteRegistrationStatusUseCase,
        private val getUserUseCase: GetUserUseCase,
    ) {

        /**
         * The collector first gets the onStart value. CompleteRegistrationCompleted follows only
         * after the use case returns without throwing.
         */
        fun completeRegistration(username: String?, imgUri: String?) = flow<Any> {
            // flowOn below moves this use-case call onto the IO dispatcher, while the onStart
            // emission and the catch handler run in the collector's context.
            completeRegistrationUseCase(
                username = username,
                imageUri = imgUri,
            )
            emit(CompleteRegistrationCompleted)
        }.flowOn(Dispatchers.IO)
            .onStart { emit(CompleteRegistrationLoading) }
            .catch {
                // Errors of the sealed registration type become a specific error update, and any
                // other throwable becomes UnexpectedError.
                if (it is CompleteRegistrationException)
                    emit(CompleteRegistrationError(it))
                else emit(UnexpectedError(it))
            }

        fun setCompleteRegistrationSheetViewed() = flow<Any> {
            // The status is saved before the user is fetched, and if no user is returned, the flow
            // completes without emitting anything.
            setCompleteRegistrationStatusUseCase.setStatus(true)
            getUserUseCase()?.let { emit(UserLoaded(it)) }
        }
    }
}
