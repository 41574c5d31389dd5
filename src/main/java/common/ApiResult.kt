package common

/** The outcome of a backend call: its value, or what went wrong. */
sealed class ApiResult<out T> {
    class Success<T>(val value: T) : ApiResult<T>()
    class Failure(val error: Throwable) : ApiResult<Nothing>()
}
