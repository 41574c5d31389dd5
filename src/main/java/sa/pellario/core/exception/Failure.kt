package sa.pellario.core.exception

/** Why a call failed: no connection to the backend, or the backend's refusal with its message. */
sealed class Failure {
    object NetworkConnection : Failure()
    data class ServerError(val code: Int, val message: String?) : Failure()
}
