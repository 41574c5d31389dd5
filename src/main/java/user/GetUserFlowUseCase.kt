/*
 * Emits the profile once per collection. blockingGet waits for the repository's Rx result, flowOn
 * runs that wait on the IO dispatcher, and an Rx error is thrown into the flow.
 */
package user

import api.UserProfileResponse
import db.UserRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** The signed-in user's profile as the backend holds it. */
class GetUserFlowUseCase @Inject constructor(private val repository: UserRepository) {
    operator fun invoke(): Flow<UserProfileResponse> = flow { emit(repository.getUserProfile().blockingGet()) }.flowOn(Dispatchers.IO)
}
