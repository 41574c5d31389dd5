package errors

import retrofit2.HttpException

/** Why a request of a screen failed. */
sealed class ErrorInfo {
    /** The server answered that the request failed, with its message and code. */
    data class Api(val message: String?, val code: Int?) : ErrorInfo()

    /** The server refused the request (an HTTP error status). */
    data class Http(val exception: HttpException) : ErrorInfo()

    /** No connection to the server. */
    object NetworkError : ErrorInfo()

    data class Unexpected(val throwable: Throwable) : ErrorInfo()

    /** A rule of a feature that the request broke; each feature names its own. */
    abstract class FeatureFailure : ErrorInfo()
}
